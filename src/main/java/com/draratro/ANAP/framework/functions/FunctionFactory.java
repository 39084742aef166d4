/*
 * Builds the list of selectable functions from XML resources. The constructor picks a
 * function-list XML by device type, demo mode and model type, and parses it only to record each
 * function id's title, icon, priority and bundle in mAttributeMap. create() then parses a
 * default-functions XML chosen the same way, merging into the same map entries and adding one
 * FunctionItem per function tag to a new FunctionList before checkSupportedFunctions filters it.
 * getFunctionItem rebuilds an item from the map for any id seen by either parse, so the
 * constructor's parse must run first.
 */
package com.draratro.ANAP.framework.functions;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.IOException;
import java.util.HashMap;

import jp.co.draratro.lfx.anap.entity.Common;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 機能選択UIを生成するための工場クラス
 * 
 */
public class FunctionFactory {
	/**
	 * 初期機能の優先度
	 */
	private static final int DEFAULT_FUNCTION_PRIORITY = 10000;

	/**
	 * XMLタグ : 機能
	 */
	private static final String TAG_FUNCTION = "function";

	/**
	 * 対象アプリケーションのコンテキスト
	 */
	private final Context mContext;

	/**
	 * 機能IDとxmlからの取得属性
	 */
	private final HashMap<String, FunctionAttributeSet> mAttributeMap = new HashMap<String, FunctionAttributeSet>();

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public FunctionFactory(Context context) {
		// mContext must be assigned before parsing, because parseFunctionListXml resolves styled
		// attributes, strings and bitmaps through it.
		mContext = context;
		// The branches differ only in which resource is read: demo mode or model type 1 selects
		// function_list, anything else selects the alternate list, and smartphones use the _p
		// variants.
		if (Common.isSmartPhone(mContext)) {
			if (CommonPreference.getInstance().isDemoMode(mContext)){
				// A null list makes this pass record attributes into mAttributeMap without
				// building any items.
				parseFunctionListXml(context.getResources().getXml(R.xml.function_list_p), null);
			} else if(CommonPreference.getInstance().getANAPSystemModelType(mContext) == 1){
				parseFunctionListXml(context.getResources().getXml(R.xml.function_list_p), null);
			} else {
				// Spiritoso の場合
				parseFunctionListXml(context.getResources().getXml(R.xml.function_list_spiritoso_p), null);
			}
		} else {
			if (CommonPreference.getInstance().isDemoMode(mContext)) {
				parseFunctionListXml(context.getResources().getXml(R.xml.function_list), null);
			} else if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 1) {
				parseFunctionListXml(context.getResources().getXml(R.xml.function_list), null);
			} else {
				// Spiritoso の場合
				parseFunctionListXml(context.getResources().getXml(R.xml.function_list_spiritoso), null);
			}
		}
	}

	/**
	 * XMLの属性をバンドルに保存する<br>
	 * 
	 * @param array
	 * @param bundle
	 */
	protected void setAttrs(final TypedArray array, Bundle bundle) {

	}

	/**
	 * デフォルト機能XMLを返す<br>
	 * 既定値はR.xml.default_functions
	 * 
	 * @return 機能XML
	 */
	protected XmlPullParser getXml() {
		return mContext.getResources().getXml(R.xml.default_functions);
	}

	/**
	 * 実行環境を確認して機能を一覧から除外する
	 * 
	 * @param functionList
	 *            機能リスト
	 */
	protected void checkSupportedFunctions(FunctionList functionList) {
	}

	/**
	 * 設定された機能のリストを作成する<br>
	 * 機能XMLを解析して {@link FunctionItem} を生成し {@link FunctionList} に設定する
	 * 
	 * @return 機能リスト
	 */
	public FunctionList create() {
		FunctionList functionList = new FunctionList();
		
		XmlPullParser parser;
		// Demo mode is checked first, so in demo mode default_functions is used whatever the model
		// type is.
		if (CommonPreference.getInstance().isDemoMode(mContext)) {
			parser = mContext.getResources().getXml(R.xml.default_functions);
		} else {
			if(CommonPreference.getInstance().getANAPSystemModelType(mContext) == 1){
				parser = mContext.getResources().getXml(R.xml.default_functions);
			} else {
				// Spiritoso の場合
				parser = mContext.getResources().getXml(R.xml.default_functions_spiritoso);
			}
		}
		
		// Ids already parsed by the constructor keep their earlier title, icon and priority for
		// any attribute this XML leaves out.
		parseFunctionListXml(parser, functionList);
		// Runs after every item has been added, so subclasses see the complete list; the base hook
		// changes nothing.
		checkSupportedFunctions(functionList);

		// Items stay in XML order here; no priority sort is applied.
		return functionList;
	}

	/**
	 * 機能リストから、機能ごとのリソース定義を捕捉する
	 * 
	 * @param xml
	 *            機能のXMLリソース
	 * @param functionList
	 *            機能のリスト
	 */
	private void parseFunctionListXml(XmlPullParser xml, FunctionList functionList) {
		// A null parser records nothing and adds nothing.
		if (xml == null) {
			return;
		}
		AttributeSet attrs = Xml.asAttributeSet(xml);

		// For a fresh parser this depth is 0, so the loop reads to the end of the document; it
		// also stops at an end tag at or above the starting depth.
		int depth = xml.getDepth();
		try {
			for (;;) {
				int event = xml.next();
				if ((event == XmlPullParser.END_TAG && xml.getDepth() <= depth)
						|| event == XmlPullParser.END_DOCUMENT) {
					break;
				}

				// Only start tags named function are handled, at any nesting depth; all other
				// events are skipped.
				if (event != XmlPullParser.START_TAG || !TAG_FUNCTION.equals(xml.getName())) {
					continue;
				}

				// Indexes 0 to 3 are read as id, title resource, icon resource and priority, so
				// they must match the attribute order of the FunctionItem styleable.
				TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.FunctionItem);
				String functionId = a.getString(0);
				// A function tag with no id is ignored; the TypedArray is recycled before skipping
				// it.
				if (functionId == null) {
					a.recycle();
					continue;
				}

				// この機能が他にも記述されていればそれを引き継ぎ
				FunctionAttributeSet fas = mAttributeMap.get(functionId);
				if (fas == null) {
					fas = new FunctionAttributeSet();
					mAttributeMap.put(functionId, fas);
				}

				// Current values serve as defaults, so a tag omitting an attribute inherits it
				// from an earlier tag with the same id; a new entry starts at title 0, icon 0 and
				// priority 10000.
				fas.titleResId = a.getResourceId(1, fas.titleResId);
				fas.iconResId = a.getResourceId(2, fas.iconResId);
				fas.priority = a.getInt(3, fas.priority);

				// The bundle is replaced on each tag for this id rather than merged; the base
				// setAttrs leaves it empty.
				Bundle argsBundle = new Bundle();
				setAttrs(a, argsBundle);
				fas.bundle = argsBundle;

				// The TypedArray must not be read after this recycle.
				a.recycle();

				if (functionList != null) {
					try {
						// A title id of 0 makes getString throw Resources.NotFoundException, which
						// is caught below, so that function is left out of the list.
						String title = mContext.getString(fas.titleResId);
						Drawable icon = null;
						try {
							if (fas.iconResId != 0) {
								// inScaled false decodes the bitmap at its stored pixel size
								// without density scaling.
								BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
								bmfOptions.inPurgeable = true;
								bmfOptions.inScaled = false;
								Resources res = mContext.getResources();
								Bitmap bitmap = BitmapFactory.decodeResource(res, fas.iconResId, bmfOptions);
								icon = new BitmapDrawable(res, bitmap);
							}
						} catch (OutOfMemoryError ex) {
							System.gc();
						} catch(Exception e){
							
						}
						// An id that appears twice in one XML is added twice, each time with the
						// attributes merged so far.
						functionList.add(new FunctionItem(functionId, title, icon, fas.priority, fas.bundle));
					} catch (Resources.NotFoundException e) {
						DevLog.stackTrace(e);
					}
				}
			}
		} catch (XmlPullParserException e) {
			DevLog.stackTrace(e);
		} catch (IOException e) {
			DevLog.stackTrace(e);
		}
	}

	/**
	 * 指定されたIDの機能定義から {@link FunctionItem} を生成する
	 * 
	 * @param id
	 *            機能ID
	 * @return 指定されたIDの {@link FunctionItem}、定義がなければnull
	 */
	public FunctionItem getFunctionItem(String id) {

		// Ids never seen by either parse return null.
		FunctionAttributeSet fas = mAttributeMap.get(id);
		if (fas == null) {
			return null;
		}

		// The id's entry must have a title resource; otherwise getString throws
		// Resources.NotFoundException to the caller.
		String title = mContext.getString(fas.titleResId);
		Drawable icon = null;
		if (fas.iconResId != 0) {
			// Unlike the parse path, this loads through getDrawable, so density scaling applies.
			icon = mContext.getResources().getDrawable(fas.iconResId);
		}

		// Each call returns a new item, but the bundle passed is the instance stored in the map.
		return new FunctionItem(id, title, icon, fas.priority, fas.bundle);
	}

	/**
	 * 機能ごとの定義パラメータを保存するクラス
	 * 
	 */
	private static class FunctionAttributeSet {
		/**
		 * 機能の名前リソースID
		 */
		private int titleResId;

		/**
		 * 機能の画像リソースID
		 */
		private int iconResId;

		/**
		 * Replaced with a new Bundle each time a tag with this id is parsed.
		 */
		private Bundle bundle;

		/**
		 * 表示の優先度<br>
		 * 数字が大きいほど後ろになる
		 */
		private int priority = DEFAULT_FUNCTION_PRIORITY;
	}
}
