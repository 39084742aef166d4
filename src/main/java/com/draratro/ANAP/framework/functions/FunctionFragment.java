/*
 * Base fragment for function screens: it inflates getLayoutId() once, caches the view, and runs
 * onInitialCreateView only when a view is actually inflated. onDestroyView calls
 * onFinalDestroyView, which drops the cache when isClearView() is true, so the next onCreateView
 * inflates again. When hosted by CommonFragmentActivity, onResume refreshes the codec filter and
 * search buttons. showNextFragment replaces a container and pushes to the back stack, which
 * onBackPressed pops. Most other methods are empty hooks for subclasses.
 */
package com.draratro.ANAP.framework.functions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;

/**
 * 選択された機能UIの基底となるフラグメント
 * 
 */
public abstract class FunctionFragment extends Fragment {

	protected abstract int getLayoutId();

	private View mContentView;

	private String mFunctionId;

	private boolean mIsJump;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A surviving cached view is returned as is, and onInitialCreateView is not run again.
		if (null == mContentView) {
			mContentView = inflater.inflate(getLayoutId(), container, false);
			onInitialCreateView(mContentView, savedInstanceState);
		}

		return mContentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The base returns true, so the cache is always cleared and each new view creation re-runs
		// onInitialCreateView.
		if (isClearView())
			if (mContentView != null) {
				onFinalDestroyView(mContentView);
			}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	/**
	 * Maps a transit to an animation: open gives slide_in_left when entering and 0 when exiting,
	 * close gives 0 when entering and slide_out_right when exiting, and any other transit gives
	 * -1.
	 */
	protected int transitToAnimationId(int transit, boolean enter) {
		int animId = -1;
		switch(transit) {
		case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
			animId = enter ? R.anim.slide_in_left : 0;
			break;
		case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
			animId = enter ? 0 : R.anim.slide_out_right;
			break;
		}
		return animId;
	}


	/**
	 * Subclasses return false to keep the inflated view across view destruction.
	 */
	public boolean isClearView() {
		return true;
	}

	public void setFunctionId(String functionId) {
		mFunctionId = functionId;
	}

	public String getFunctionId() {
		return mFunctionId;
	}

	/**
	 * キーを捕捉する
	 * 
	 * @param event
	 * @return
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}


	/**
	 * Back押下を捕捉する<br>
	 *
	 * @return 派生する同名メソッドでの処理をするときに true を返すように実装する
	 */
	public boolean onBackPressed() {
		boolean ret = false;

		FragmentManager manager = getFragmentManager();
		// popBackStackImmediate pops synchronously and returns false on an empty back stack, so
		// false tells the caller nothing was popped.
		if (manager != null && manager.popBackStackImmediate()) {
			// 一個前に戻れた場合
			ret = true;
		}
		return ret;
	}

	protected void onInitialCreateView(View contentView, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Only a CommonFragmentActivity host gets the codec update; other hosts skip it.
		if (activity instanceof CommonFragmentActivity) {
			CommonFragmentActivity commonActivity = (CommonFragmentActivity) activity;
			commonActivity.updateCodec(this);
		}
	}

	protected void onFinalDestroyView(View contentView) {

		// Clearing the cache makes the next onCreateView inflate a new view.
		mContentView = null;
	}

	protected void onRemoveFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With options menu enabled, the menu callbacks below are invoked but do nothing in the
		// base.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		FragmentActivity activity = getActivity();
		if (activity instanceof CommonFragmentActivity) {
			CommonFragmentActivity commonActivity = (CommonFragmentActivity) activity;

			// Buttons are set up before super.onResume().
			Common.setEnableCodecFilterButton(commonActivity, this);

			// FunctionListFragment以外、またはスマホのときに検索ボタンを表示する
			if (!(this instanceof FunctionListFragment) || Common.isSmartPhone(commonActivity))
			{
				Common.setSearchButton(commonActivity, this);
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 何もしない
		return false;
	}

	/**
	 * Functionリストタブが再選択されたときに呼び出される<br>
	 * 実装側で処理を加える
	 */
	public void onFunctionReselected() {
		// DO NOTHING
	}

	/**
	 * 引数のフラグメントを表示する
	 * 
	 * @param fragment
	 */
	public void showNextFragment(FunctionFragment fragment) {
		// current_fragment is the default, which the overload may redirect on smartphones.
		showNextFragment(fragment, R.id.current_fragment);
	}

	/**
	 * fragmentを指定されたIDに表示する<br>
	 * 
	 * @param fragment
	 * @param container_id
	 */
	protected void showNextFragment(FunctionFragment fragment, int container_id) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fr = fm.beginTransaction();

		Common.setFragmentAnimation(fr);

		// On a smartphone, unless hosted by InitialSettingsActivity, only the default
		// current_fragment container is redirected to function_fragment_frame; other container ids
		// are used unchanged.
		if (Common.isSmartPhone(getActivity()) && !(getActivity() instanceof InitialSettingsActivity)) {
			if(container_id == R.id.current_fragment)
				container_id = R.id.function_fragment_frame;
		}

		fr.replace(container_id, fragment);
		// The back-stack entry is what onBackPressed pops to return to this screen.
		fr.addToBackStack(null);
		// Allows committing after the activity has saved its state; such a transaction is not part
		// of the saved state.
		fr.commitAllowingStateLoss();
	}

	/**
	 * リスト内選択時の処理<br>
	 * 派生元の実装で再生操作を処理する
	 * 
	 * @param position
	 */
	public void startPlayback(final int position) {

	}

	/**
	 * リストのScroll位置を初期化する
	 */
	public void clearScrollPosition() {

	}

	/**
	 * 音楽の検索結果からお気に入り表示の変更を行う
	 * 
	 * @param favorite
	 *            実装先が保存すべきお気に入りのID
	 */
	public void updateFavoriteFromAudioSearch(ArrayList<Integer> favorite) {

	}

	/**
	 * 放送局の検索結果からお気に入り表示の変更を行う
	 * 
	 * @param favorite
	 *            実装先が保存すべきお気に入りの放送局名
	 */
	public void updateFavoriteFromStationSearch(ArrayList<String> favorite) {

	}

	/**
	 * 内包するリストのデータセット更新を通知する<br>
	 */
	public void notifyChanged() {

	}

	/**
	 * 内包するリストのデータセットの再取得を要求する
	 */
	public void reload() {
	}

	/**
	 * ジャンプによる遷移かどうかのフラグを設定する
	 * 
	 * @param isJump
	 */
	public void setJumpFragment(boolean isJump) {
		// Only stored here; read back through isJumpFragmnet().
		mIsJump = isJump;
	}

	/**
	 * ジャンプによる遷移かどうかの判定
	 * 
	 * @see #setJumpFragment(boolean)
	 * @return
	 */
	public boolean isJumpFragmnet() {
		return mIsJump;
	}

	/**
	 * 電源状況変更後の処理
	 * 
	 * @param status
	 */
	public void onChangePowerStatus(int status) {
	}

}
