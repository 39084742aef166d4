package com.draratro.ANAP.framework.functions;

import android.os.Bundle;

/**
 * 選択された機能を提供するリスナー
 * 
 */
public interface FunctionListener {

	/**
	 * 選択された機能が持っていたリスナーの処理<br>
	 * 提供先へ渡された引数を渡す
	 * 
	 * @param args
	 */
	void onFunctionSelected(Bundle args);
}
