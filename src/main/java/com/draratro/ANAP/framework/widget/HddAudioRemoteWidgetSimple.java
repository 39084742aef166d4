/*
 * Builds the RemoteViews for the simple widget layout and wires each button to a broadcast
 * PendingIntent aimed back at this same provider class, tagged with an action string and the
 * widget ID. createRemoteView uses the action-string fields through createPendingintent.
 * getActionFilter maps the numeric WidgetUtil event codes onto those same strings, and
 * isWidgetAction tests an incoming action against all eight of them, so the three stay consistent
 * by sharing the fields. Which volume buttons get wired depends on the model type reported by
 * WidgetUtil.isAllegro.
 */
package com.draratro.ANAP.framework.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.draratro.ANAP.framework.MainActivity;
import com.draratro.HAP.HDDAudioRemote.R;

/**
 * シンプル版ウィジェットの実装クラスです。ウィジェットのレイアウトや、Filter文字列を定義します。<br>
 * ボタン押下時のFilterを自身宛てのブロードキャストとして登録します。
 */
public class HddAudioRemoteWidgetSimple extends HddAudioRemoteWidgetBase {

	final String mPrevFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple.PREV_BUTTON";		// 前へボタン送出Filter
	final String mPlayFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple.PLAY_BUTTON";		// 再生ボタン送信Filter
	final String mNextFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple.NEXT_BUTTON";		// 次へボタン送出Filter
	final String mMuteFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple.MUTE_BUTTON";		// ミュートボタン送出Filter
	final String mVolUpFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple.VOL_UP_BUTTON";	// 音量上げボタン送出Filter
	final String mVolDownFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple.VOL_DOWN_BUTTON";	// 音量下げボタン送出Filter
	/**
	 * The update and power actions use the HddAudioRemoteWidget prefix rather than this class's
	 * name, unlike the six actions above.
	 */
	final String mUpdateFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.UPDATE";				// 更新ボタン送出Filter
	final String mPowerFilter			= "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.POWER";					// パワーボタン送出Filter

	/**
	 * ウィジェットに表示するレイアウトを定義する実装
	 * @param context			コンテキスト
	 * @param appWidgetId		ウィジェットに割り振られた一意のID
	 * @return RemoteView		ウィジェットの元となるビュー
	 */
	@Override
	protected RemoteViews createRemoteView(Context context, int appWidgetId) {
		
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Null means the manager does not know this ID; no views are built and null is returned to
		// the caller.
		AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
		if (info == null) {
			return null;
		}

		// The layout comes from the provider's declared initialLayout, so this code builds
		// whatever layout the widget metadata names.
		int resId = info.initialLayout;
		RemoteViews rview = new RemoteViews(context.getPackageName(), resId);

		// This variant shows the update button and hides the device (power) area.
		rview.setViewVisibility(R.id.update, View.VISIBLE);
		rview.setViewVisibility(R.id.device, View.GONE);

		// 前への送りボタンイベントのセット(リスナー登録とPendingIntentのセット)
		rview.setOnClickPendingIntent(R.id.controlPrev, createPendingintent(context, mPrevFilter, appWidgetId));
		// 再生ボタンイベントのセット(リスナー登録とPendingIntentのセット)
		rview.setOnClickPendingIntent(R.id.controlPlay, createPendingintent(context, mPlayFilter, appWidgetId));
		// 次への送りボタンイベントのセット(リスナー登録とPendingIntentのセット)
		rview.setOnClickPendingIntent(R.id.controlNext, createPendingintent(context, mNextFilter, appWidgetId));
		// 音量Upボタンイベントのセット(リスナー登録とPendingIntentのセット)
		int resIdUp = R.id.volumeUp1;
		int resIdDown = R.id.volumeDown1;
		// Allegro (model type 1) gets the second pair of volume buttons; every other case,
		// including no stored connection info, keeps the first pair.
		if (WidgetUtil.isAllegro(context)) {
		    resIdUp = R.id.volumeUp2;
		    resIdDown = R.id.volumeDown2;
		}
		rview.setOnClickPendingIntent(resIdUp, createPendingintent(context, mVolUpFilter, appWidgetId));
		// 音量Downボタンイベントのセット(リスナー登録とPendingIntentのセット)
        rview.setOnClickPendingIntent(resIdDown, createPendingintent(context, mVolDownFilter, appWidgetId));

		// ジャケット押下時にメイン画面を起動する
		Intent activityIntent = new Intent(context, MainActivity.class);

		// Request code 0 is shared by every widget ID, so all widgets open the same activity
		// intent.
		PendingIntent activityPende = PendingIntent.getActivity(context, 0,
				activityIntent,
				PendingIntent.FLAG_MUTABLE);

		rview.setOnClickPendingIntent(R.id.miniJacket, activityPende);
		rview.setOnClickPendingIntent(R.id.update, createPendingintent(context, mUpdateFilter, appWidgetId));
		rview.setOnClickPendingIntent(R.id.device_power, createPendingintent(context, mPowerFilter, appWidgetId));
		
		return rview;
	}

	/**
	 * 操作対象のPendingIntentを生成するメソッド
	 * 
	 * @param context				コンテキスト
	 * @param filterName			レシーバで受信するFilter文字列
	 * @param appWidgetId			ウィジェットに割り振られた一意のID
	 * @return PendingIntent		ボタン押下時のリスナー設定用のPendingIntent
	 */
	protected PendingIntent createPendingintent(Context context, String filterName, int appWidgetId)
	{
		// The intent targets getClass(), so a subclass receives its own broadcasts.
		Intent intent = new Intent(context, getClass());
		intent.setAction(filterName);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget ID as request code keeps different widgets' intents apart, because extras are
		// ignored when Android matches PendingIntents; within one widget the differing actions
		// keep each button distinct.
		PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_MUTABLE);
		return pi;
	}

    /**
     * ボタン押下時に送信するEvent設定メソッドを集約する箇所
     */
	@Override
	protected String getActionFilter(int eventType)
	{
		// Codes with no case here, such as DELETE_FILTER, return this initial empty string.
		String resFilter = "";
		switch (eventType) {
			case WidgetUtil.PREV_FILTER:
				resFilter = mPrevFilter;
				break;
			case WidgetUtil.PLAY_FILTER:
				resFilter = mPlayFilter;
				break;
			case WidgetUtil.NEXT_FILTER:
				resFilter = mNextFilter;
				break;
			case WidgetUtil.MUTE_FILTER:
				resFilter = mMuteFilter;
				break;
			case WidgetUtil.VOL_UP_FILTER:
				resFilter = mVolUpFilter;
				break;
			case WidgetUtil.VOL_DOWN_FILTER:
				resFilter = mVolDownFilter;
				break;
			case WidgetUtil.UPDATE_FILTER:
				resFilter = mUpdateFilter;
				break;
			case WidgetUtil.POWER_FILTER:
				resFilter = mPowerFilter;
				break;
		}
		return resFilter;
	}

    /**
     * Action文字列が自身の通知かどうかのチェックを行うメソッド
     * HddAudioRemoteWidgetSimple は、PrevやPlayなど複数に応答する為、複数OR条件を用意する
     */
	@Override
	protected boolean isWidgetAction(String action)
	{
		boolean ret = false;
		// action must be non-null, since equals is called on it.
		if ( action.equals(mPrevFilter) ||
			 action.equals(mPlayFilter) ||
			 action.equals(mNextFilter) ||
			 action.equals(mMuteFilter) || 
			 action.equals(mVolUpFilter) || 
			 action.equals(mVolDownFilter) ||
			 action.equals(mUpdateFilter) ||
			 action.equals(mPowerFilter)
		) {
			ret = true;
		}
		return ret;
	}
}
