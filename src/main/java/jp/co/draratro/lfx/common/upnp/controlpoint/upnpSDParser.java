/*
 * Reads a UPnP service description (SCPD) carried in an ssdpEvent and fills the matching
 * upnpService of a device with its actions, their arguments and its state variables. The
 * constructor picks the service, and parse() then walks the XML with one pull parser shared by a
 * chain of private helpers. Each helper starts on its element's start tag and normally returns
 * with the parser inside or on that element's end tag, after which the caller's next() moves on.
 * Depth, not only tag name, decides which element a helper reacts to. Once a service was picked,
 * parse() sets its getSD flag on every path, and the constructor only picks services whose flag is
 * still false.
 */
package jp.co.draratro.lfx.common.upnp.controlpoint;

import android.util.Xml;

import java.io.StringReader;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.common.upnp.action;
import jp.co.draratro.lfx.common.upnp.stateVariable;
import jp.co.draratro.lfx.common.upnp.upnpDevice;
import jp.co.draratro.lfx.common.upnp.upnpNode;
import jp.co.draratro.lfx.common.upnp.upnpService;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class upnpSDParser
{
	private ssdpEvent	event;
	private upnpNode	node;
	/**
	 * Stays null when the event has no SCPDURL or no pending service matches it, and parse() then
	 * returns without touching any service.
	 */
	private upnpService	service = null;
	private upnpDevice	device;

	//! コンストラクタ
	/*!
	 *  \param  upnpDevice UPnPデバイス
	 *  \param  ssdpEvent  ＳＳＤＰイベントデータ
	 *  \Attension 非公開メソッドの引数チェックで使用されるため、引数のチェックは行わない。
	 */
    upnpSDParser(upnpDevice device, ssdpEvent Event)
    {
		this.event = Event;
		this.node = device.nodeOwner;
		this.device = device;

		// 検索対象のService取得
		if(event.SCPDURL.length() > 0)
		{
			int serSize = device.serviceList.size();
			for(int i=0; i<serSize; ++i)
			{
				upnpService ser = device.serviceList.get(i);
				// Picks the first service whose description is still pending and whose SCPDURL
				// equals the event's exactly; a service already marked getSD is skipped even when
				// its URL matches.
				if(ser.getSD == false && ser.SCPDURL.equals(event.SCPDURL))
				{
					this.service = ser;
					break;
				}
			}
		}
	}

    //! 解析
    /*!
     *  \return なし
     */
	public void parse()
	{
		// 必要条件はみならずチェックする
		if(event == null || node == null || device == null || service == null ||
		   node.getDD == false || service.getSD || node.getDescriptionStatus()==0 || node.getDescriptionStatus()==3)
		{
			// Marks the service done even when the preconditions fail, so a later event for the
			// same SCPDURL will not select it again in the constructor.
			if(service != null) service.getSD = true;
			return;
		}
		else if(event.serviceDescription.length() == 0)
		{
			// An empty description body also counts as handled, with no actions or state variables
			// added.
			service.getSD = true;
			return;
		}

		String xmlns = "urn:schemas-upnp-org:service-1-0";
		int		eventType;
		// The root scpd element sits at depth 1, so actionList and serviceStateTable are looked
		// for at depth 2.
		int		startDepth = 1;
		
		XmlPullParser xpp = Xml.newPullParser();
		StringReader  sr  = null;

		try
		{
			// parser準備
			sr = new StringReader(event.serviceDescription);
			xpp.setInput(sr);

			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// Skips the XML declaration, whitespace and anything else until a depth-1 start
				// tag named scpd.
				if(eventType == XmlPullParser.START_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("scpd"))
				{
					// The xmlns value must equal this namespace string exactly; any other value,
					// or none, leaves the service with no actions or variables.
					if(xmlns.equals(xpp.getAttributeValue(null, "xmlns")))
					{
						// <scpd>のタグ解析出来たら、中身解析
						while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("scpd")))
						{
							// Both sections are handled in document order, and a repeated section
							// appends to the same service lists.
							if(eventType == XmlPullParser.START_TAG && xpp.getDepth() == startDepth+1 && xpp.getName().equals("actionList"))
							{
								parseActionList(xpp, startDepth+1);
							}
							else if(eventType == XmlPullParser.START_TAG && xpp.getDepth() == startDepth+1 && xpp.getName().equals("serviceStateTable"))
							{
								parseServiceStateTable(xpp, startDepth+1);
							}
							// After a helper returns, this next() steps past the event it stopped
							// on, normally that section's end tag.
							eventType = xpp.next();
						}
					}
					// <scpd>を検出したら、xmlnsが違っても解析を終える
					break;
				}
				
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)
		{
			// パースエラーは無視する
		}
		catch(Exception e)
		{
			// その他の例外も無視する
		}
		finally
		{
			// Runs on every path after the early checks, including swallowed parse errors, so a
			// service is parsed at most once; whatever was added before an error stays in its
			// lists.
			service.getSD = true;
			Common.close(sr);
		}
	}
	
    //! アクションリスト解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \return なし
     */
	private void parseActionList(XmlPullParser xpp, int startDepth)
	{
		try
		{
			int	ndDepth   = startDepth + 1;
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("actionList")))
			{
				// Only action elements at depth 3 are handled; anything else at that depth, and
				// everything deeper, is skipped.
				if(xpp.getDepth() == ndDepth && eventType == XmlPullParser.START_TAG && xpp.getName().equals("action"))
				{
					//  <action> 解析
					parseAction(xpp, ndDepth);
				}
				
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)   {}
		catch(Exception e)				  {}
	}
	
    //! アクション解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \return なし
     */
	private void parseAction(XmlPullParser xpp, int startDepth)
	{
		try
		{
			int	ndDepth   = startDepth + 1;
			int eventType = xpp.getEventType();
			action	 act = null;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// An action is stored only when its end tag is reached, so if the document ends
				// first, or no non-empty name was read, nothing is added.
				if(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("action"))
				{
					if(act != null) service.actionList.add(act);
					break;
				}
				
				// Only direct children at depth 4 count, so the name elements inside each argument
				// never rename the action.
				if(xpp.getDepth() == ndDepth)
				{
					// The first non-empty name creates the action and later names are ignored; an
					// empty name leaves act null so a later name can still set it, and an
					// argumentList seen before any name is skipped.
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("name") && act == null)
					{
						// アクション名取得
						String name = getTagText(xpp, ndDepth, "name");
						if(name.length()>0) act = new action(name);
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("argumentList"))
					{
						// 引数リスト解析
						if(act != null) parseArgumentList(xpp, ndDepth, act);
					}
				}
				
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)   {}
		catch(Exception e)				  {}
	}
	
    //! 引数リスト解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \param  action        アクション
     *  \return なし
     */
	private void parseArgumentList(XmlPullParser xpp, int startDepth, action act)
	{
		try
		{
			int	ndDepth   = startDepth + 1;
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("argumentList")))
			{
				if(xpp.getDepth() == ndDepth && eventType == XmlPullParser.START_TAG && xpp.getName().equals("argument"))
				{
					parseArgument(xpp, ndDepth, act);
				}

				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)   {}
		catch(Exception e)				  {}
	}

    //! 引数解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \param  action        アクション
     *  \return なし
     */
	private void parseArgument(XmlPullParser xpp, int startDepth, action act)
	{
		try
		{
			int	ndDepth   = startDepth + 1;
			int eventType = xpp.getEventType();

			// A missing child leaves its empty string, an argument is still added at its end tag
			// even if all three are empty, and a repeated child keeps the last value read.
			String name  = "";
			String irOut = "";
			String state = "";

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("argument"))
				{
					act.addArgument(name, irOut, state);
					break;
				}
				
				if(xpp.getDepth() == ndDepth)
				{
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("name"))
					{
						// 引数名前取得
						name = getTagText(xpp, ndDepth, "name");
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("direction"))
					{
						// 引数irOut取得
						irOut = getTagText(xpp, ndDepth, "direction");
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("relatedStateVariable"))
					{
						// 引数RelatedStateVariable取得
						state = getTagText(xpp, ndDepth, "relatedStateVariable");
					}
				}
				
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)   {}
		catch(Exception e)				  {}
	}
	
    //! サービス状態テーブル解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \return なし
     */
	private void parseServiceStateTable(XmlPullParser xpp, int startDepth)
	{
		try
		{
			// stateVariable elements are at depth 3, and their name, dataType, defaultValue and
			// allowed-value elements at depth 4, two below serviceStateTable.
			int	ndDepth   = startDepth + 2;
			int eventType = xpp.getEventType();
			// One stateVariable is filled per stateVariable element, and only the last name,
			// dataType and defaultValue seen at depth 4 within it count.
			stateVariable state = new stateVariable("","","");
			
			// sendEvents is read from each stateVariable start tag; a variable without it is
			// skipped.
			String send = null;
			
			// name dataType defaultValue 取得
			String name   = "";
			String dtype  = "";
			String dvalue = "";
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("serviceStateTable"))
				{
					break;
				}
				// A fresh object per stateVariable keeps allowed values of one variable out of the
				// next, and the reset strings stop a missing child from inheriting the previous
				// variable's value.
				if(eventType == XmlPullParser.START_TAG && xpp.getDepth() == startDepth+1 && xpp.getName().equals("stateVariable"))
				{
					state  = new stateVariable("","","");
					send   = xpp.getAttributeValue(null, "sendEvents");
					name   = "";
					dtype  = "";
					dvalue = "";
				}
				else if(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth+1 && xpp.getName().equals("stateVariable"))
				{
					// 名前とデータ型がそろっていれば登録
					if(send != null && send.length() > 0 && name.length()>0&&dtype.length()>0)
					{
						// Only the exact lowercase string yes turns events on; YES, no or any
						// other value gives false.
						state.sendEvents   = send.equals("yes")?true:false;
						state.name         = name;
						state.dataType     = dtype;
						state.defaultValue = dvalue;
						// A variable that fails the check never reaches the table, and its object
						// is discarded together with any allowed values already stored in it.
						service.serviceStateTable.add(state);
					}
				}
				else if(xpp.getDepth() == ndDepth)
				{
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("name"))
					{
						// 変数名取得
						name = getTagText(xpp, ndDepth, "name");
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("dataType"))
					{
						// データ型取得
						dtype = getTagText(xpp, ndDepth, "dataType");
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("defaultValue"))
					{
						// デフォルト値取得
						dvalue = getTagText(xpp, ndDepth, "defaultValue");
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("allowedValueList"))
					{
						// Allowed values go into the current object at once, before the end tag
						// decides whether the variable is kept.
						parseAllowedValueList(xpp, ndDepth, state);
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("allowedValueRange"))
					{
						parseAllowedValueRange(xpp, ndDepth, state);
					}
				}
				
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)   {}
		catch(Exception e)				  {}
	}
	
    //! 許容値リストの解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \param  stateVariable ステータス変数
     *  \return なし
     */
	private void parseAllowedValueList(XmlPullParser xpp, int startDepth, stateVariable state)
	{
		try
		{
			// allowedValue entries sit at depth 5; empty ones are skipped and the rest are added
			// in document order.
			int	ndDepth   = startDepth + 1;
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("allowedValueList")))
			{
				if(xpp.getDepth() == ndDepth && eventType == XmlPullParser.START_TAG && xpp.getName().equals("allowedValue"))
				{
					// 許容値を取得
					String allow = getTagText(xpp, ndDepth, "allowedValue");
					if(allow.length()>0) state.addAllowedValue(allow);
				}
				
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)	{}
		catch(Exception e)				{}
	}
	
    //! 許容値範囲の解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \param  stateVariable ステータス変数
     *  \return なし
     */
	private void parseAllowedValueRange(XmlPullParser xpp, int startDepth, stateVariable state)
	{
		try
		{
			int	ndDepth   = startDepth + 1;
			int eventType = xpp.getEventType();

			// All three stay empty unless the matching child is found, and the range is applied
			// only at the closing allowedValueRange tag.
			String minimum = "";
			String maximum = "";
			String step    = "";
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.END_TAG && xpp.getDepth() == startDepth && xpp.getName().equals("allowedValueRange"))
				{
					// 最小値と最大値がそろっていれば範囲を設定（Stepは省略時0）
					if(minimum.length()>0 && maximum.length()>0)
					{
						try
						{
							// Values must be plain decimal ints: minimum 0, maximum 100 and no
							// step give setAllowedRange(0, 100, 0), while a value such as 0.5, or
							// one beyond int range, throws and no range is set at all.
							int min = Integer.parseInt(minimum);
							int max = Integer.parseInt(maximum);
							int st  = 0;
							if(step.length()>0) st = Integer.parseInt(step);
							state.setAllowedRange(min, max, st);
						}
						catch(NumberFormatException e)	{}
					}
					break;
				}
				if(xpp.getDepth() == ndDepth)
				{
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("minimum"))
					{
						// 最小値取得
						minimum = getTagText(xpp, ndDepth, "minimum");
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("maximum"))
					{
						// 最大値取得
						maximum = getTagText(xpp, ndDepth, "maximum");
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("step"))
					{
						// Step取得
						step = getTagText(xpp, ndDepth, "step");
					}
				}
				
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)	{}
		catch(Exception e)				{}
	}
	
    //! タグテキスト解析
    /*!
     *  \param  XmlPullParser パーサ
     *  \param  int           現在の深度
     *  \param  String        解析タグ
     *  \return タグのテキスト（無い場合は空文字）
     */
	private String getTagText(XmlPullParser xpp, int startDepth, String tag)
	{
		String ret = "";
		
		try
		{
			// Starts on the start tag at startDepth; text directly inside that element is reported
			// at the same depth, while text of nested child elements is deeper and ignored.
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// Returns the first non-whitespace text chunk untrimmed and leaves the parser on
				// it, so the caller's next() reaches the end tag; for an empty or whitespace-only
				// element the end tag comes first and the result is empty.
				if(xpp.getDepth() == startDepth)
				{
					// 深度はあっていないとＮＧ
					if(eventType == XmlPullParser.END_TAG && xpp.getName().equals(tag))
					{
						// 同一タグを検出
						break;
					}
					else if(eventType == XmlPullParser.TEXT && !xpp.isWhitespace())
					{
						// 子が発見されて、改行等ではないとき
						ret = xpp.getText();
						break;
					}
				}
				// 次のイベントをPullする。ドキュメント終了とか、テキストを読み捨てる等
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException e)   {}
		catch(Exception e)				  {}

		return ret;
	}
}
