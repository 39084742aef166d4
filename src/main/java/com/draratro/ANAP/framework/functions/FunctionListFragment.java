/*
 * Shows the function list as a grid whose adapter wraps the FunctionList passed to the
 * constructor. On first view creation it registers itself as the host's current fragment, reports
 * the list to the listener with initial true, then builds a FunctionAdapter with a phone or tablet
 * item layout. showTile and hideTile find an id's index and toggle that position's skip state in
 * the adapter; addItems appends, sorts by priority and reports with initial false. A grid click
 * calls the clicked item's listener.
 */
package com.draratro.ANAP.framework.functions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;

import jp.co.draratro.lfx.anap.entity.Common;

/**
 * 機能提供者一覧を表示するフラグメントのベースクラス<br>
 * 
 */
public class FunctionListFragment extends FunctionFragment implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG	= FunctionListFragment.class.getSimpleName();

	/**
	 * 表示要求から追加された機能一覧
	 */
	private FunctionList mFunctionList;

	/**
	 * 機能一覧用GridViewのアダプター
	 */
	private FunctionAdapter mFunctionGridViewAdapter;

	/**
	 * 機能一覧用のGridView
	 */
	private GridView mFunctionGridView;

	/**
	 * 縦スクロール用
	 */
	private ScrollView mFunctionScrollView;

	private Context mContext;

	private FunctionListChangedListener mFunctionListChangedListener;

	private View mView;

	/**
	 * List and listener stay null here, so onInitialCreateView only logs and builds no adapter.
	 */
	public FunctionListFragment() {
	}

	/**
	 * コンストラクタ
	 * 
	 */
	public FunctionListFragment(FunctionList functionList, FunctionListChangedListener functionListChangedListener) {
		// The list is shared with the caller, not copied; the adapter and addItems work on this
		// same instance.
		mFunctionList = functionList;
		mFunctionListChangedListener = functionListChangedListener;
	}

	@Override
	public boolean onBackPressed() {
		//何もしない
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onInitialCreateView(View contentView, Bundle savedInstanceState) {

		super.onInitialCreateView(contentView, savedInstanceState);

		DevLog.d(LOG_TAG, "onInitialCreateView");
		// The host must be a CommonFragmentActivity, or this cast throws ClassCastException.
		CommonFragmentActivity activity = (CommonFragmentActivity) getActivity();
		activity.setCurrentFragment(this);

		mView = contentView;
		mFunctionScrollView = (ScrollView) contentView.findViewById(R.id.function_list);
		mFunctionGridView = (GridView) contentView.findViewById(android.R.id.list);
		mFunctionGridView.setOnItemClickListener(this);
		mContext = activity.getApplicationContext();

		if (null == mFunctionListChangedListener) {
			DevLog.d(LOG_TAG, "null == mFunctionListChangedListener");
		} else {
			// The listener is called before the adapter is built.
			mFunctionListChangedListener.onFunctionListChanged(mFunctionList, true);

			int layout = R.layout.function_grid_item;
			// Phones use the _p item layout and set horizontal and vertical spacing from the same
			// dimension.
			if (Common.isSmartPhone(mContext)) {
				layout = R.layout.function_grid_item_p;
				int space = (int) mContext.getResources().getDimension(R.dimen.browse_gridview_item_space);
				mFunctionGridView.setHorizontalSpacing(space);
				mFunctionGridView.setVerticalSpacing(space);
			}
			mFunctionGridViewAdapter = new FunctionAdapter(mContext, mFunctionList, layout);
			mFunctionGridView.setAdapter(mFunctionGridViewAdapter);

			if (0 != mFunctionGridView.getCount()) {
				Common.isTablet(mContext);
			}
			updateView();
		}
	}



	/**
	 * 指定IDの機能タイルを表示する
	 * 
	 * @param serviceId
	 *            機能ID
	 */
	public void showTile(final String serviceId) {
		// リスト内に存在するとき
		int i = 0;
		boolean isHit = false;
		// findItemById returns the first item with the id, so i ends at that item's index; an id
		// not in the list leaves isHit false and nothing happens.
		for (; i < mFunctionList.size(); i++) {
			FunctionItem item = mFunctionList.get(i);

			if (item == mFunctionList.findItemById(serviceId)) {
				isHit = true;
				break;
			}
		}

		// Acts only while a view exists; mView is set on first creation and cleared in
		// onFinalDestroyView.
		if (isHit && null != mView) {
			if (null == mFunctionGridView) {
				mFunctionGridView = (GridView) mView.findViewById(android.R.id.list);
			}
			FunctionAdapter adapter = (FunctionAdapter) mFunctionGridView.getAdapter();
			// false shows the tile at index i; hideTile passes true to hide it.
			adapter.skipItem(false, i);
			updateView();
		}
	}

	/**
	 * 指定IDの機能タイルを非表示にする
	 * 
	 * @param serviceId
	 *            機能ID
	 */
	public void hideTile(final String serviceId) {
		// リスト内に存在するとき
		int i = 0;
		boolean isHit = false;
		for (; i < mFunctionList.size(); i++) {
			FunctionItem item = mFunctionList.get(i);

			if (item == mFunctionList.findItemById(serviceId)) {
				isHit = true;
				break;
			}
		}

		if (isHit && null != mView) {
			FunctionAdapter adapter = (FunctionAdapter) mFunctionGridView.getAdapter();
			adapter.skipItem(true, i);
			updateView();
		}
	}

	@Override
	protected void onFinalDestroyView(View contentView) {
		DevLog.d(LOG_TAG, "onFinalDestroyView");

		// Super clears the cached content view first.
		super.onFinalDestroyView(contentView);

		if (null != mFunctionScrollView) {
			mFunctionScrollView = null;
		}

		if (null != mFunctionGridView) {
			// Detaching the click listener and adapter means the grid no longer holds this
			// fragment or the list.
			mFunctionGridView.setOnItemClickListener(null);
			mFunctionGridView.setAdapter(null);
			mFunctionGridViewAdapter = null;
			mFunctionGridView.setAdapter(null);

			mFunctionGridView = null;
		}

		if (null != mView) {
			ScrollView function_square_list = (ScrollView) mView.findViewById(R.id.function_list);
			if (null != function_square_list) {
				Common.setBackgroundDrawable(function_square_list, null);
				function_square_list.removeAllViewsInLayout();
			}
		}

		// Cleared last because the lookup above still reads mView.
		mContext = null;
		mView = null;
	}


	/**
	 * リスト表示用リストにItemを追加する
	 * 
	 * @param items
	 */
	public void addItems(final List<FunctionItem> items) {
		// Items are sorted ascending by priority; the sort is stable, so equal priorities keep
		// their order, and one at 5 lands before the default 10000.
		mFunctionList.addAll(items);
		mFunctionList.sortByPriority();
		// The listener must be set, since it is called without a null check.
		mFunctionListChangedListener.onFunctionListChanged(mFunctionList, false);
		updateView();
	}

	private void updateView() {
		// With no listener the adapter was never built, so only the animation call runs.
		if (mFunctionGridViewAdapter != null)
			mFunctionGridViewAdapter.notifyDataSetChanged();
		Common.startAnimation(mContext, mFunctionGridView);
	}

	public GridView getGridView() {
		return mFunctionGridView;
	}

	@Override
	protected int getLayoutId() {
		// Phones get function_list_p, tablets function_list.
		return Common.isSmartPhone(getActivity()) ? R.layout.function_list_p : R.layout.function_list;
	}

	@Override
	protected int transitToAnimationId(int transit, boolean enter) {
		// Mirrors the base: open enters with slide_in_right, close exits with slide_out_left, and
		// other transits give -1.
		int animId = -1;
		switch (transit) {
		case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
			animId = enter ? R.anim.slide_in_right : 0;
			break;
		case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
			animId = enter ? 0 : R.anim.slide_out_left;
			break;
		}
		return animId;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes mFunctionList directly, so adapter positions must match list
		// order.
		FunctionItem item = mFunctionList.get(position);
		if (null != item) {
			DevLog.d(LOG_TAG, "onItemClick() " + item.getId());
			FunctionListener listener = item.getListener();
			if (null != listener) {
				// The selection receives null, not the item's bundle.
				listener.onFunctionSelected(null);
			}
		}
	}

	public void scrollTo(final int x, final int y) {
		// Posting defers the scroll until after pending layout; the view must have been created,
		// since mFunctionScrollView is only set then.
		mFunctionScrollView.post(new Runnable() {
			@Override
			public void run() {
				mFunctionScrollView.scrollTo(x, y);
			}
		});
	}

	public interface FunctionListChangedListener {
		/**
		 * initial is true from first view creation and false after addItems.
		 */
		void onFunctionListChanged(FunctionList functionList, boolean initial);
	}
}
