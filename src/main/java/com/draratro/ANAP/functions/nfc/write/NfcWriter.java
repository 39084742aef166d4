/*
 * Writes an NDEF message to an NFC tag and records why a write failed. The caller enables
 * foreground dispatch so tag intents reach its activity, passes each received intent to write, and
 * reads getErrMsgId when write returns false. write takes the tag from the intent, checks that it
 * supports NDEF, builds a two-record message (an external record carrying the URL bytes plus an
 * application record naming this package), then checks writability and size before connecting and
 * writing. Each failure step stores a string resource id in mErrMsgId, which keeps the last
 * failure's id until another failure replaces it.
 */
package com.draratro.ANAP.functions.nfc.write;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;

import com.draratro.HAP.HDDAudioRemote.R;

import java.io.IOException;

/******************************************************************************/
/**
 * NFCタグ書き込みControllerクラス
 *
 *
 */
/******************************************************************************/
public class NfcWriter {

	/******************************************************************************/
	// private定数宣言
	/******************************************************************************/
	// デフォルトのエラーメッセージID
	private int mErrMsgId = R.string.MBAPID_WRITENFC_TIMEOUTERR_MSG;
	// context
	private Context mContext;
	// NFCアダプタ
	private static NfcAdapter mNfcAdapter = null;
	// 外部タイプレコードのタイプ名
	private static final String TYPE = "hap";
	// 外部タイプレコードのドメイン
	private static final String DOMAIN = "draratro.com";

	/******************************************************************************/
	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	/******************************************************************************/
	public NfcWriter(Context context) {
		// Kept so that createMessage can read the package name for the application record.
		mContext = context;
		// The adapter is static, so it is fetched once and shared by every instance;
		// getDefaultAdapter returns null on devices without NFC, and it stays null then.
		if (mNfcAdapter == null) {
			mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
		}
		return;
	}

	/**********************************************************************/
	/**
	 * NFC機能のサポート有無判定処理
	 *
	 * @return NFCのサポート有無判定
	 */
	/**********************************************************************/
	public boolean isNfcSupported() {
		// A null adapter means the device has no NFC hardware; enable and disable quietly do
		// nothing in that case.
		return (mNfcAdapter != null);
	}

	/**********************************************************************/
	/**
	 * NFCタグのディスパッチ開始
	 *
	 * @param activity
	 *            Activity
	 * @param pendingIntent
	 *            PendingIntent
	 */
	/**********************************************************************/
	public void enable(Activity activity, PendingIntent pendingIntent) {
		if (mNfcAdapter != null) {
			// With null intent filters and tech lists, every discovered tag is delivered to the
			// activity through pendingIntent while it is in the foreground; call disable with the
			// same activity before it leaves the foreground.
			mNfcAdapter.enableForegroundDispatch(activity, pendingIntent, null,
					null);
		}

		return;
	}

	/**********************************************************************/
	/**
	 * NFCタグのディスパッチ停止
	 *
	 * @param activity
	 *            Activity
	 */
	/**********************************************************************/
	public void disable(Activity activity) {
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(activity);
		}

		return;
	}

	/******************************************************************************/
	/**
	 * NFCタグ書き込み処理
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            インテント
	 * @param targetUrl
	 *            書き込み対象URL
	 * @return NFCタグ書き込み結果
	 */
	/******************************************************************************/
	public boolean write(Context context, Intent intent, String targetUrl) {
		// Each branch below either sets an error id or leaves the result to writeMessage, so false
		// always comes with an updated mErrMsgId.
		boolean isSuccess = false;

		// NFCタグの取得
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// An intent that carries no tag, such as one that was not produced by tag dispatch, is
		// reported as an unexpected error.
		if (tag == null) {
			mErrMsgId = R.string.MBAPID_UNEXPECTEDERR_MSG;
		} else {
			// NDEFタグ取得
			Ndef ndef = Ndef.get(tag);
			// Ndef.get returns null when the tag does not support NDEF, which is reported as an
			// unsupported tag.
			if (ndef == null) {
				mErrMsgId = R.string.MBAPID_WRITENFC_UNSUPPORTEDERR_MSG;
			} else {
				// 書き込むNDEFメッセージの作成
				NdefMessage message = createMessage(targetUrl);
				if (message == null) {
					mErrMsgId = R.string.MBAPID_UNEXPECTEDERR_MSG;
				} else {
					// 書き込み
					isSuccess = writeMessage(ndef, message);
				}
			}
		}

		return isSuccess;
	}

	/******************************************************************************/
	/**
	 * エラーメッセージ取得処理
	 *
	 * @return エラーメッセージID
	 */
	/******************************************************************************/
	public int getErrMsgId() {
		// This is only meaningful after write has returned false; before any failure it returns
		// the default timeout message id.
		return mErrMsgId;
	}

	/******************************************************************************/
	/**
	 * メッセージ作成処理
	 *
	 * @param targetUrl
	 *             書き込み対象URL
	 *
	 * @return NDEFメッセージ
	 */
	/******************************************************************************/
	private NdefMessage createMessage(String targetUrl) {
		// The URL is encoded with the platform default charset; a null targetUrl throws
		// NullPointerException here rather than producing a null message.
		NdefRecord appRecord = NdefRecord.createExternal(DOMAIN, TYPE,
				targetUrl.getBytes());
		// The external record comes first and the application record second, so the payload is
		// read from the first record and the second names this app's package.
		NdefMessage msg = new NdefMessage(new NdefRecord[] { appRecord,
				NdefRecord.createApplicationRecord(mContext.getPackageName()) });

		return msg;
	}

	/******************************************************************************/
	/**
	 * メッセージ書き込み処理
	 *
	 * @param ndef
	 *             NDEFタグ
	 * @param message
	 *             NDEFメッセージ
	 * @return 書き込み結果
	 */
	/******************************************************************************/
	private boolean writeMessage(Ndef ndef, NdefMessage message) {
		boolean isSuccess = false;

		// NFCタグ書き込み可能判定
		if (!ndef.isWritable()) {
			// A read-only tag is rejected before any connection is opened.
			mErrMsgId = R.string.MBAPID_WRITENFC_PROTECTEDERR_MSG;
		} else {
			// 書き込み可能サイズ判定
			int size = message.toByteArray().length;
			if (size > ndef.getMaxSize()) {
				mErrMsgId = R.string.MBAPID_WRITENFC_NOSPACEERR_MSG;
			} else {
				try {
					// NDEFタグ接続
					if (!ndef.isConnected()) {
						// The connection is opened only when it is not already open, so a
						// connection left open by an earlier call is reused.
						ndef.connect();
					}

					// NFCタグ書き込み
					ndef.writeNdefMessage(message);

					// This is reached only when writeNdefMessage returns without throwing.
					isSuccess = true;

				} catch (TagLostException e) {
					mErrMsgId = R.string.MBAPID_WRITENFC_UNEXPECTEDERR_MSG;
				} catch (IOException e) {
					mErrMsgId = R.string.MBAPID_WRITENFC_UNEXPECTEDERR_MSG;
				} catch (FormatException e) {
					mErrMsgId = R.string.MBAPID_WRITENFC_UNEXPECTEDERR_MSG;
				} finally {
					// NDEFタグクローズ
					try {
						// The close runs in finally, so the connection is released after both
						// success and failure.
						ndef.close();
					} catch (IOException e) {
						// クローズ失敗は無視
					}
				}
			}
		}

		return isSuccess;
	}
}
