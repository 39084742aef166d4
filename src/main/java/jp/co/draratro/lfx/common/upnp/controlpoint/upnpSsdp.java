package jp.co.draratro.lfx.common.upnp.controlpoint;

/**
 *  受信したSSDPの評価を行う
 */
class upnpSsdp extends ssdpReceiver
{
	/**
	 * Receives SSDP packets through ssdpReceiver and forwards each one to the control point's
	 * queue; no filtering is done here.
	 */
	private upnpCp cp = null;
	
	//! コンストラクタ
    /*!
     *  \param  upnpCp コントロールポイント
     */
    upnpSsdp(upnpCp Cp)
    {
		this.cp = Cp;
    }

    //! HTTPUデータ受信開始
    /*!
     *  \param  なし
     *  \return なし
     */
	public void start()
	{
		super.startReceiving();
	}

	//! HTTPUデータ受信終了
    /*!
     *  \param  なし
     *  \return なし
     */
	public void stop()
	{
		super.stopReceiving();		
	}

	//! 受信したSSDPイベントをコントロールポイントのキューへ渡す
	/*!
	 *  \param  event   SSDPイベント
	 *  \return 無し
	 */
	@Override
	public void onNotify(ssdpEvent event)
	{
		// Runs on the receiver's thread, so the event is only queued and handled later by the
		// control point.
		cp.enQueueEvent(event);
	}
}
