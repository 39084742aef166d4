/*
 * Joins a multicast group on a port and reads one HTTP-formatted datagram per recieve() call,
 * splitting it into a start line, headers and body. connect() must succeed before recieve() reads
 * anything, and disconnect() leaves the group and closes the socket. Each datagram is read as
 * either a response, which sets the status code, or a request, which sets method and URL; its
 * headers stay queryable until the next recieve().
 */
package jp.co.draratro.lfx.common.upnp.http;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * httpマルチキャストコミュニケーション http 1.1 with 1.0 （受信専用）
 */
public class httpMulticastRcv
{
	private static final int TIMEOUT          = 3 * 1000;
	/**
	 * A datagram longer than this buffer is truncated by DatagramPacket, and the rest of the
	 * message is lost.
	 */
	private static final int BUFF_SIZE_RCV    = 1472;
	private static final int BUFF_SIZE_SOC    = 128 * 1024;// 128 KByte

	private MulticastSocket msock = null;
	private InetAddress     ia;

	// ＩＰとポート
	private boolean		cnflg = false;
	private String		ip	  = "";
	private int			port  = 0;

	private String				method;
	private String				url;
	private String				resMessage = "";

	/**
	 * -1 after recieve() means no response status was parsed, as on a timeout or for a request
	 * message.
	 */
	private int					httpStatusCode = -1;
	private int					timeout;
	private boolean				so_reuser;
	private ArrayList<keyValue> resHeader;
	private StringBuilder		sockin;
	private StringBuilder		resbody;

	private DatagramPacket recvPacket; // 受信パケット
	
	private byte bufRcv[] = new byte[BUFF_SIZE_RCV]; // UDPの際の受信バッファ

	private class keyValue
	{
		private String Key   = "";
		private String Value = "";
		keyValue(String Key, String Value)
		{
			this.Key   = Key;
			this.Value = Value;
		}
		public String getKey()   { return Key;   }
		public String getValue() { return Value; }
	}
	
	/**
	 * コンストラクタ
	 */
	public httpMulticastRcv(String ip, int port)
	{		
		this.ip     = ip;
		this.port   = port;
		
		this.timeout    = TIMEOUT;
		this.so_reuser  = false;
		
		this.method = "";
		this.url    = "";
		
		this.resHeader = new ArrayList<keyValue>();
		this.sockin    = new StringBuilder();
		this.resbody   = new StringBuilder();
		
		this.recvPacket = new DatagramPacket(bufRcv, bufRcv.length); // 受信パケット作成
	}

	/**
	 * 受信タイムアウトのセッター（負の値は無視）
	 */
	public void setTimeOut(int time)
	{
		// Zero is accepted and, once applied, makes receive wait without limit; the value only
		// reaches the socket in connect(), so set it before connecting.
		if(time>=0) this.timeout=time;
	}
	
	/**
	 * タイムアウトパラメータのゲッター
	 */
	/*!
	 *  \param	なし
	 */
	public int getTimeOut()
	{
		return timeout;
	}

	/**
	 * SO_REUSEADDRのセッター
	 */
	public void setReuseAddress(boolean on)
	{
		 // Applied only in connect() on the still unbound socket, since Java leaves the effect of
		 // changing SO_REUSEADDR after bind undefined.
		 this.so_reuser = on;
	}

	/**
	 * レスポンスステータスのゲッター
	 */
	/*!
	 *  \param	なし
	 */
	public int getLastStatusCode()
	{
		return this.httpStatusCode;
	}

	/**
	 * レスポンスフィールド解析
	 */
	public String getLastHttpHeaderField(String key)
	{
		String ret="";
		keyValue tmpField = null;

		if(resHeader != null && resHeader.size()>0)
		{
			int fieldNums = resHeader.size();
			for(int i=0; i<fieldNums; ++i)
			{
				tmpField = resHeader.get(i);
				// Names match case-insensitively and the first matching header wins; a missing
				// header gives an empty string.
				if(tmpField.getKey().equalsIgnoreCase(key))
				{
					ret = tmpField.getValue();
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * レスポンスフィールド解析
	 */
	/*!
	 *  \param	なし
	 */
	public StringBuilder getLastHttpHeaderFieldAll()
	{
		
		StringBuilder ret = new StringBuilder();
		keyValue tmpField = null;

		if(resHeader != null && resHeader.size()>0)
		{
			int fieldNums = resHeader.size();
			for(int i=0; i<fieldNums; ++i)
			{
				tmpField = resHeader.get(i);
				ret.append(tmpField.getKey());
				ret.append(": ");
				ret.append(tmpField.getValue());
				ret.append("\r\n");
			}
		}
		
		return ret;
	}
	
	
	/**
	 * 最後のException情報（デバッグ用）
	 */
	/*!
	 *  \param	なし
	 */
	public String getLastExceptionMessage()
	{
		return this.resMessage;
	}
	
	/**
	 * メソッドのゲッター
	 */
	/*!
	 *  \param	なし
	 */ 
	public String getMethod()
	{
		return this.method;
	}
	
	/**
	 * メソッドクリア
	 */
	/*!
	 *  \param	なし
	 */
	public void clearMethod()
	{
		this.method = "";
	}


	/**
	 * URLのゲッター
	 */
	/*!
	 *  \param	なし
	 */
	public String getUrl()
	{
		return this.url;
	}

	/**
	 * URLクリア
	 */
	/*!
	 *  \param	なし
	 */
	public void clearUrl()
	{
		this.url = "";
	}

	/**
	 * Socket接続
	 */
	/*!
	 *  \param	なし
	 */
	public synchronized boolean connect()
	{
		boolean ret = false;

		// A second call while connected returns false and leaves the open socket as it is.
		if(!cnflg)
		{
			try
			{
				// アドレスのチェック
				ia = InetAddress.getByName(ip);
				if(ia != null && ia.isMulticastAddress()==true)
				{				
					InetSocketAddress bindSock = new InetSocketAddress(port);
					// Created unbound so reuse address and timeout can be set before bind; it
					// binds to the wildcard address on the given port.
					msock = new MulticastSocket(null);
					if(msock != null && bindSock != null)
					{
						// ソケットの設定
						msock.setReuseAddress(this.so_reuser);
						msock.setSoTimeout(timeout);
						msock.bind(bindSock);
						msock.joinGroup(ia);
						msock.setReceiveBufferSize(BUFF_SIZE_SOC); // 受信バッファ大きくする
	
						cnflg = true;
						ret = true;
					}
				}
			}
			catch(Exception e)
			{
				ret = false;
			}
			finally
			{
				// Any failure, including a non-multicast address, tears down partial state so a
				// later connect() starts fresh.
				if(!cnflg)
				{
					// 接続ができなかったので、切っとく（エラーになり）
					disconnect();
				}
			}
		}
		
		return ret;
	}

	/**
	 * Socket切断
	 */
	/*!
	 *  \param	なし
	 */
	public void disconnect()
	{
		try
		{
			// もうコネクトしたよ
			if(msock != null)
			{
				if(msock.isConnected()) msock.disconnect();
				if(ia     != null) msock.leaveGroup(ia);
				msock.close();
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			msock=null;
			ia=null;
			cnflg=false;
		}
	}

	/**
	 * HTTPUデータ受信
	 */
	/*!
	 *  \param	なし
	 */
	public StringBuilder recieve()
	{
		String[] line = null;
		String[] field = null;
		boolean  header_flg = false;
		
		// The returned builder is this field, cleared on each call, so a caller must copy its text
		// before calling again.
		sockin.setLength(0);
		resbody.setLength(0);
		
		if(cnflg)
		{
			try
			{
				if(resHeader != null) resHeader.clear();
				httpStatusCode = -1;
				
				//===============================================
				//レスポンスステータス行＋ヘッダ＋ボディの受信
				//===============================================
				msock.receive(recvPacket); // 受信
				
				if(recvPacket.getLength() > 0)
				{
					sockin.append(new String(recvPacket.getData(),0,recvPacket.getLength()));
				}

				if(sockin.length()>0)
				{
					header_flg=false;
					
					// Lines are split only on CRLF, and split drops trailing empty strings, so a
					// datagram ending in its blank line yields an empty body; body lines are
					// rejoined with LF.
					line = sockin.toString().split("\r\n");
					for(int i=0; i<line.length;i++)
					{
						if(i==0)
						{
							// Example: HTTP/1.1 200 OK sets status 200; NOTIFY * HTTP/1.1 sets
							// method NOTIFY and url *; a start line without three space-separated
							// parts, such as HTTP/1.1 200, stops parsing with nothing read.
							String[] statusLine = line[i].trim().split(" ",3);
							if(statusLine.length!=3) break;
							if(statusLine[0].toUpperCase().equals("HTTP/1.1") || statusLine[0].toUpperCase().equals("HTTP/1.0"))
							{
								// A non-numeric code throws, which leaves the headers unparsed and
								// stores the error text in resMessage.
								this.httpStatusCode = Integer.parseInt(statusLine[1]);
							}
							else
							if(statusLine[2].toUpperCase().equals("HTTP/1.1") || statusLine[2].toUpperCase().equals("HTTP/1.0"))
							{
								method=statusLine[0];
								// method and url are not cleared between calls, so after a
								// response they still hold the last request's values.
								url=statusLine[1];
							}
							else break;
						}
						else if(header_flg)
						{
							resbody.append(line[i]+"\n");
						}
						else if(line[i].isEmpty())
						{
							header_flg=true;
						}
						else if(resHeader != null)
						{
							// リクエストヘッダ分割
							field =line[i].split(":", 2);
							if(field.length == 2) resHeader.add(new keyValue(field[0].trim(),field[1].trim()));
						}
					}
				}
			}
			catch(SocketException e)
			{
			}
			catch(SocketTimeoutException e)
			{
				// A timeout leaves status -1 and an empty body; resMessage holds the last error
				// text and is not cleared by a later success.
				resMessage = e.toString();
			}
			catch(Exception e)
			{
				resMessage = e.toString();
			}
		}
		return resbody;
	}
}
