/*
 * Base class for image filters: a subclass supplies apply, which turns a source bitmap and a
 * strength into a result bitmap, and sets its label resource, adjustability, default strength and
 * strength flag once at construction.
 */
package app.filter;

import android.graphics.Bitmap;

/**
 * 画像フィルタ用の抽象クラス
 */
public abstract class EffectFilter {

	public final int labelRes;			// フィルタ名文字列リソースID
	public final boolean adjustable;	// フィルタの強度を調整できるかどうか
	public final float defaultStrength;	// デフォルトのパラメータ

	public final boolean strengthEnabled;

	/**
	 * This form leaves defaultStrength at 1.0 and strengthEnabled false.
	 */
	public EffectFilter(final int _labelRes, final boolean _adjustable) {
		labelRes = _labelRes;
		adjustable = _adjustable;
		defaultStrength = 1.0f;
		strengthEnabled = false;
	}

	public EffectFilter(final int _labelRes, final boolean _adjustable, final float _defaultStrength, final boolean _strengthEnabled) {
		labelRes = _labelRes;
		adjustable = _adjustable;
		defaultStrength = _defaultStrength;
		strengthEnabled = _strengthEnabled;
	}

	/**
	 * フィルタ処理を実行
	 * @param src 元画像
	 * @param strength ユーザー操作による指定値。フィルタ毎に特に関係なければ無視してデフォルト動作させるので自由
	 * @return フィルタ処理後のビットマップ
	 */
	public abstract Bitmap apply(final Bitmap src, final float strength);
}
