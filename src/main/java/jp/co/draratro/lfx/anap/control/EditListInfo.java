package jp.co.draratro.lfx.anap.control;

/**
 * 編集リスト情報クラス
 */
public class EditListInfo {
	// 追加
	public static final int ADD_TYPE = 0;
	// 削除
	public static final int DEL_TYPE = 1;
	// 全削除
	public static final int ALLDEL_TYPE = 2;
	// 次に追加
	public static final int ADD_NEXT_TYPE = 3;
	// 最後に追加
	public static final int ADD_LAST_TYPE = 4;
	
	// 処理の種別(0:追加、1:削除)
	private int m_type;
	// 対象のid
	private int m_id;
	// 対象の位置
	private int m_pos;

	
	
	
	
	
	
	/**
	 * typeを取得します。
	 * @return the type
	 */
	public int getType() {
		return m_type;
	}
	/**
	 * typeを設定します。
	 * @param a_type the type to set
	 */
	public void setType(int a_type) {
		m_type = a_type;
	}
	/**
	 * m_idを取得します。
	 * @return the m_id
	 */
	public int getId() {
		return m_id;
	}
	/**
	 * m_idを設定します。
	 * @param a_id the m_id to set
	 */
	public void setId(int a_id) {
		m_id = a_id;
	}
	/**
	 * m_posを取得します。
	 * @return the m_pos
	 */
	public int getPos() {
		return m_pos;
	}
	/**
	 * m_posを設定します。
	 * @param a_pos the m_pos to set
	 */
	public void setPos(int a_pos) {
		m_pos = a_pos;
	}
	/**
	 * Every field starts at -1 to mean "not set", since 0 is a valid type (ADD_TYPE) and possibly
	 * a valid id or position.
	 */
	public EditListInfo() {
		super();
		m_type = -1;
		m_id = -1;
		m_pos = -1;
	}
	/**
	 * Values are stored as given with no range check; type is expected to be one of the *_TYPE
	 * constants.
	 */
	public EditListInfo(int a_type, int a_id, int a_pos) {
		super();
		m_type = a_type;
		m_id = a_id;
		m_pos = a_pos;
	}

}
