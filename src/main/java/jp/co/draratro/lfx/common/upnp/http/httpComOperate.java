/*
 * Wraps the base class's single TCP or UDP send with redirect handling: it sends once, and on a
 * redirect status with a Location header repoints the URL, adjusts the method and sends once more.
 */
package jp.co.draratro.lfx.common.upnp.http;

/**
 * httpコミュニケーションのラッパー
 */
public class httpComOperate extends httpComBase
{
	private static final int REDIRECT_COUNT_MAX = 3;
	
	//! CONSTRUCT
    /*!
     *  \param  method HTTP-Method
     *  \param  url    HTTP-URL
     */
	public httpComOperate(String method, String url)
	{
		super(method, url);
	}

	/** TCPリクエストを投げる（bodyなし） */
	/*!
	 *  \return      HTTPレスポンス
	 */
	public StringBuilder sendTcpRequest()
	{
		return sendTcpRequest(null);
	}

	//! TCP httpリクエストを投げる
	/*!
	 *  \param  page K-V形式の送信body
	 *  \return httpレスポンスbody
	 */
	public StringBuilder sendTcpRequest(String page)
	{
		StringBuilder res = null;
		int count = 0;

		// count is 1 and then 2 when the test passes and fails at 3, so there are at most two
		// sends, the original and one redirect; if the second reply is also a redirect, its text
		// is cleared and an empty result is returned.
		while(REDIRECT_COUNT_MAX>++count)
		{
			res = sendRequest(page);
			int httpStatus = this.getLastStatusCode();

			if (!this.redirection(httpStatus))
			{
				break;
			}
			else
			{
				// すでに何かHTTPレスポンスが取れたが、リダイレクトされた場合
				// response文字列に格納してあるので、とりあえずクリアさせる
				res.setLength(0);
			}
		}
		// Runs once per call after the loop, whether or not a redirect happened.
		clearHttpQuery();
		clearHeaderFields();
		
		return res;
	}

	//! UDP httpリクエストを投げる（bodyなし）
	/*!
	 *  \return httpレスポンス
	 */
	public StringBuilder sendUdpRequest()
	{
		return sendUdpRequest(null);
	}

	//! UDP httpリクエストを投げる
	/*!
	 *  \param  page K-V形式の送信body
	 *  \return    httpレスポンスbody
	 */
	public StringBuilder sendUdpRequest(String page)
	{
		StringBuilder res = null;
		int count=0;

		while(REDIRECT_COUNT_MAX>++count)
		{
			res = sendDatagramRequest(page);
			int httpStatus = this.getLastStatusCode();

			if (!this.redirection(httpStatus))
			{
				break;
			}
			else
			{
				// すでに何かHTTPレスポンスが取れたが、リダイレクトされた場合
				// response文字列に格納してあるので、とりあえずクリアさせる
				res.setLength(0);
			}
		}
		clearHttpQuery();
		clearHeaderFields();

		return res;
	}

	//! UDPレシーブ
	/*!
	 *  \return    受信データ
	 */
	public StringBuilder recieveUdpRequest()
	{
		return recieveDatagram();
	}

	//! UDPレシーブ
	/*!
	 *  \return    受信データ
	 */
	public StringBuilder recieveUdpRequest(int port)
	{
		return recieveDatagram(port);
	}


	//! リダイレクト
	/*!
	 *  \param  httpStatus  結果ステータス値
	 *  \return リダイレクト先を設定した場合true
	 */
	private boolean redirection(int httpStatus)
	{
		boolean ret = false;
		// 重定向の場合で、動的にロケーションの設定を行う
		if (httpStatus==300 || httpStatus==301 || httpStatus==302 || httpStatus==303 || httpStatus==304 || httpStatus==307)
		{
			String location=this.getLastHttpHeaderField("Location");
			// Without a Location value the status is treated as final and the response is returned
			// unchanged.
			if(location.length()>0)
			{
				String tmp = getMethod();

				setUrl(location);
				
				// methodの設定
				// GET,POSTはGETにする（307のPOSTはPOSTのまま）
				if((tmp.equals("GET") || tmp.equals("POST")) && (httpStatus!=307 || !tmp.equals("POST")))
				{
					setMethod("GET");
				}
				ret = true;
			}
		}
		
		return ret;
	}
}
