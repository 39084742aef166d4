/*
 * Draws an equalizer response line. Three fixed shape curves are sampled over a -10..10 axis: a
 * falling sigmoid, a Gaussian bump and a rising sigmoid. Each is weighted by the bass, mid and
 * treble amounts held in eTone, the weighted curves are summed, and the result is mapped to canvas
 * coordinates in EQcurve. onDraw runs the whole chain on each draw: it sets the scale from the
 * display size, rebuilds the three curves, combines them and strokes the path. The setters only
 * store values, so a redraw needs invalidate() or invalidate(int) afterwards.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * EQカーブを表示するカスタムレイアウト.
 */
public class EqualizerLinearLayout extends LinearLayout {

    // EQカーブ曲線の高域周波数
    public static final float maxFrequency = 10.0f;
    // EQカーブ曲線の低域周波数
    public static final float minFrequency = -10.0f;
    // EQカーブ曲線の高域縦軸デシベル
    public static final float maxDecibel = 10.0f;
    // EQカーブ曲線の低域縦軸デシベル
    public static final float minDecibel = -10.0f;

    // 両端含む周波数帯域
    private static final float bandFrequency = Math.abs(minFrequency) + maxFrequency;
    // 両端含むデシベル帯域
    private static final float bandDecibel = Math.abs(minDecibel) + maxDecibel;
    // EQカーブの設定値
    private EqualizerTone eTone = new EqualizerTone();
    // 選択されたスピーカーグループの定義
    public final static int speaker_group_all = 0;
    public final static int speaker_group_front = 1;
    public final static int speaker_group_center = 2;
    public final static int speaker_group_sursb = 3;
    public final static int speaker_group_fronthigh = 4;
    /**
     * Only stored and returned by setSpeaker and getSpeaker; nothing in the drawing reads it.
     */
    private int speaker = speaker_group_all;
    // トーングループの定義
    public final static int tone_group_all = 0;
    /**
     * Tone group codes choose which shape curve setdrowPoint rebuilds; any other value rebuilds
     * nothing.
     */
    public final static int tone_group_bass = 1;
    public final static int tone_group_mid = 2;
    public final static int tone_group_treble = 3;
    // サンプリング数(曲線は +1)
    private int sampling = 100;
    // EQカーブの最大値
    private static final double unit = 1.0;
    // BASSカーブパラメータ設定
    private static final double bassshift = 5.0;
    /**
     * Slope of both sigmoids: at 1.2 a curve goes from about 0.23 to 0.77 between one unit below
     * and one unit above its centre.
     */
    private static final double inclination = 1.2;
    // MIDカーブパラメータ
    private static final double average = 0.0;
    /**
     * Gaussian width for the MID curve: the value is 1 at 0, about 0.61 at ±2.5 and about 0.0003
     * at ±10.
     */
    private static final double variance = 2.5;
    // TREBLEカーブパラメータ設定
    private static final double trebleshift = -5.0;

    // デシベル変換のためのEQカーブの波形格納変数
    private double basscurve[] = new double[sampling * 2]; // BASS曲線
    /**
     * Each array holds 200 entries, but a curve fills only about 101 (one per 0.2 step from -10 to
     * 10, the exact count depending on float rounding in the loop), so the fill loops stay in
     * range.
     */
    private double midcurve[] = new double[sampling * 2]; // MID曲線
    private double treblecurve[] = new double[sampling * 2]; // TREBLE曲線

    // 表示用EQカーブの波形格納変数
    private float EQcurve[] = new float[sampling * 2];

    // グラフ描画範囲
    private float drowEqualizerWidth_dip = 200.0f;
    /**
     * Used directly as canvas coordinates with no density conversion in this class; 240 over 20
     * units gives a y scale of 12.
     */
    private float drowEqualizerHeight_dip = 240.0f;

    // グラフ中点(送信値 = 0 db)
    private float drowPoint_OffsetCenter_dip = 165.0f;
    /**
     * A summed value of 0 is drawn at y=165, and the first sample is drawn at x=50.
     */
    private float drowPoint_OffsetLeft_dip = 50.0f;

    // EQデータの回転のための変数(1 or -1)
    private int POINT_TURN_AROUND = -1;

    // X軸スケール
    private float xscale = 10.0f;
    // Y軸スケール
    private float yscale = 10.0f;

    public EqualizerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerLinearLayout(Context context) {
        super(context);
    }

    /**
     * Recomputes everything from the current fields on each draw, so the setters and
     * invalidate(int) only need to trigger a redraw; the shaded background is not drawn here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        initDrow(canvas);
        setdrowPoint(tone_group_all, false);
        // EQカーブの取得
        getEQcurve(basscurve, midcurve, treblecurve);
        // 最終出力値の描画
        drowEqualizerLine(canvas);
    }

    /**
     * 描画スケールの算出
     */
    private void initDrow(Canvas canvas) {
        // Truncated to int: a width of 200 over 20 units gives 10, but 250 would give 12, leaving
        // the curve narrower than the set width.
        xscale = (int) (drowEqualizerWidth_dip / bandFrequency);
        // 240 / 20 gives 12 canvas units per unit of summed EQ value.
        yscale = (int) (drowEqualizerHeight_dip / bandDecibel);
    }

    /**
     * Equalizer Curve
     */
    public void drowEqualizerLine(Canvas canvas) {
        Paint paint = new Paint();

        // 色、線幅、スタイル指定
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);

        Path path = new Path();
        // Starts at the left edge at the first sample's height, so the line runs flat from x=0 to
        // the left offset.
        path.moveTo(0, EQcurve[1]);
        int i;
        // Walks the even indices, each pair being the x and y of one point: 50 points from x=50 to
        // x=246 at the default scale.
        for (i = 0; i < sampling; i += 2) {
            path.lineTo(EQcurve[i], EQcurve[i + 1]);
        }
        // Extends flat to the right edge at the height of the last point, EQcurve[99].
        path.lineTo(canvas.getWidth(), EQcurve[sampling - 1]);

        // 設定したPathに沿って線を描画&後始末
        canvas.drawPath(path, paint);
        paint.reset();
    }

    /**
     * 上下を塗りつぶす
     */
    public void drowEqualizerbackground(Canvas canvas) {
        Paint paint = new Paint();

        // 色、線幅、スタイル指定
        paint.setColor(Color.argb(128, 128, 128, 128));
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);

        Path path = new Path();
        // Left half: the shape runs from the left edge along the curve to the midpoint, down to
        // the zero line and back, so the area between the curve and the zero line is shaded.
        path.moveTo(0, EQcurve[1]);
        int i;
        // The <= bound includes point 50, at x=150 by default, which is where the two halves meet.
        for (i = 0; i <= sampling / 2; i += 2) {
            path.lineTo(EQcurve[i], EQcurve[i + 1]);
        }
        // This midpoint lines up with point 50 only when xscale equals width/20 exactly; for
        // example 200/20=10 puts both at 150.
        path.lineTo(drowEqualizerWidth_dip / 2 + drowPoint_OffsetLeft_dip, drowPoint_OffsetCenter_dip);
        path.lineTo(0, drowPoint_OffsetCenter_dip);
        // 設定したPathに沿って線を描画&後始末
        canvas.drawPath(path, paint);
        path.reset();

        // The right half starts at the right edge on the zero line and returns to the midpoint
        // before tracing the curve; the fill closes the shape back to this start.
        path.moveTo(canvas.getWidth(), drowPoint_OffsetCenter_dip);
        path.lineTo(drowEqualizerWidth_dip / 2 + drowPoint_OffsetLeft_dip, drowPoint_OffsetCenter_dip);
        for (i = sampling / 2; i < sampling; i += 2) {
            path.lineTo(EQcurve[i], EQcurve[i + 1]);
        }
        path.lineTo(canvas.getWidth(), EQcurve[sampling - 1]);
        // 設定したPathに沿って線を描画&後始末
        canvas.drawPath(path, paint);
        path.reset();
        paint.reset();
    }

    /**
     * Overloads View.invalidate(): rebuilds the curve for the given tone group, then requests a
     * redraw.
     */
    public void invalidate(int tone_group) {
        setdrowPoint(tone_group, true);
    }

    /**
     * 指定したトーングループのEQカーブ情報から表示データを更新
     *
     * @param tone_group
     *            対象とするトーングループの指定
     * @param invalidate
     *            ViewUpdate 実行するかどうかのフラグ
     */
    public void setdrowPoint(int tone_group, boolean invalidate) {
        // Only the selected shape curve is rebuilt. The curves depend only on constants and
        // sampling, so a rebuild gives the same values; the tone amounts come in later, in
        // getEQcurve. Every branch, including unknown groups, still invalidates when asked.
        switch (tone_group) {
            case tone_group_all:
                getBasscurve();
                getMidcurve();
                getTreblecurve();
                if (invalidate) {
                    invalidate();
                }
                break;
            case tone_group_bass:
                getBasscurve();
                if (invalidate) {
                    invalidate();
                }
                break;
            case tone_group_mid:
                getMidcurve();
                if (invalidate) {
                    invalidate();
                }
                break;
            case tone_group_treble:
                getTreblecurve();
                if (invalidate) {
                    invalidate();
                }
                break;
            default:
                if (invalidate) {
                    invalidate();
                }
                break;
        }
    }

    /**
     * BASSトーンカーブの作成
     *
     * @return BASSトーンのEQカーブ値を格納した double 型の配列
     */
    public double[] getBasscurve() {
        // 20 units over 100 samples gives 0.2 per step.
        double curveresolution = bandFrequency / sampling;
        int pointer = 0;

        // The counter is a float, so adding 0.2 repeatedly builds up rounding error, and the step
        // near 10 may or may not pass the <= test.
        for (float curveunit = minFrequency; curveunit <= maxFrequency; curveunit += curveresolution) {
            // Falling sigmoid centred at trebleshift (-5): close to 1 below it, 0.5 at -5 and near
            // 0 above; x=-10 gives 1/(1+e^-6) ≈ 0.998.
            basscurve[pointer] = unit / (1 + Math.exp(inclination * (curveunit - trebleshift)));
            pointer++;
        }
        return basscurve;
    }

    /**
     * MIDトーンカーブの作成
     *
     * @return MIDトーンのEQカーブ値を格納した double 型の配列
     */
    public double[] getMidcurve() {
        double curveresolution = bandFrequency / sampling;
        int pointer = 0;

        for (float curveunit = minFrequency; curveunit <= maxFrequency; curveunit += curveresolution) {
            // Gaussian around average 0: 1 at x=0 and exp(-x²/12.5) elsewhere.
            midcurve[pointer] = unit * Math.exp(-1 * (curveunit - average) * (curveunit - average) / (2 * variance * variance));
            pointer++;
        }
        return midcurve;
    }

    /**
     * TREBLEトーンカーブの作成
     *
     * @return TREBLEトーンのEQカーブ値を格納した double 型の配列
     */
    public double[] getTreblecurve() {
        double curveresolution = bandFrequency / sampling;
        int pointer = 0;

        for (float curveunit = minFrequency; curveunit <= maxFrequency; curveunit += curveresolution) {
            // Rising sigmoid centred at bassshift (5): 0.5 at x=5 and about 0.998 at x=10.
            treblecurve[pointer] = unit / (1 + Math.exp(-inclination * (curveunit - bassshift)));
            pointer++;
        }
        return treblecurve;
    }

    /**
     * BASS+MID+TREBLE の合成されたEQカーブ値の取得。 BASSカーブ値、MIDカーブ値。TREBLEカーブ値から EQカーブ値を計算します。
     *
     * @param basscurve
     *            BASSカーブ値
     * @param midcurve
     *            MIDカーブ値
     * @param treblecurve
     *            TREBLEカーブ値
     * @return 合成されたEQカーブ値を格納した float 型の配列
     */
    public float[] getEQcurve(double[] basscurve, double[] midcurve, double[] treblecurve) {
        int i;
        // Only the even indices 0..98 are read, so curve samples from -10 to 9.6 feed the display
        // and the odd samples are skipped.
        for (i = 0; i < sampling; i += 2) {
            // x is the index times 0.2, giving 0..19.6, then times xscale plus the left offset;
            // i=10 gives 2*10+50=70.
            EQcurve[i] = (float) i * (bandFrequency / sampling);
            EQcurve[i] = EQcurve[i] * xscale + (drowPoint_OffsetLeft_dip);
            // Weighted sum: with bass=3 and the rest 0, index 0 gives about 3*0.998 ≈ 2.99.
            EQcurve[i + 1] = (float) (basscurve[i] * eTone.bass + midcurve[i] * eTone.mid + treblecurve[i] * eTone.treble);
            // Negated because canvas y grows downward: 2.99 becomes 165 - 2.99*12 ≈ 129.1.
            EQcurve[i + 1] = EQcurve[i + 1] * POINT_TURN_AROUND * yscale + drowPoint_OffsetCenter_dip;
        }
        return EQcurve;
    }

    /*
     * 設定値格納クラスの定義
     */
    public class EqualizerTone {
        /**
         * All start at 0, so until a setter runs the line lies flat on the zero line.
         */
        public float bass = 0;
        public float mid = 0;
        public float treble = 0;
    }

    /**
     * ベースの補正量を設定します
     *
     * @param setBass
     *            ベース補正値
     */
    public void setBass(float setBass) {
        // Stores the value only; call invalidate(tone_group_bass) or invalidate() to redraw.
        eTone.bass = setBass;
    }

    /**
     * ベースの補正量を取得します
     *
     * @return 現在設定されているべースの補正値
     */
    public float getBass() {
        return eTone.bass;
    }

    /**
     * ミッドの補正量を設定します
     *
     * @param setMid
     *            ミッド補正値
     */
    public void setMid(float setMid) {
        eTone.mid = setMid;
    }

    /**
     * ミッドの補正量を取得します
     *
     * @return 現在設定されているミッドの補正値
     */
    public float getMid() {
        return eTone.mid;
    }

    /**
     * トレブルの補正量を設定します
     *
     * @param setTreble
     *            トレブル補正値
     */
    public void setTreble(float setTreble) {
        eTone.treble = setTreble;
    }

    /**
     * トレブルの補正量を取得します
     *
     * @return 現在設定されているトレブルの補正値
     */
    public float getTreble() {
        return eTone.treble;
    }

    /**
     * Bass・Trebleの補正量を設定します
     *
     * @param setBass
     *            ベース補正値
     * @param setTreble
     *            トレブル補正値
     */
    public void setTone(float setBass, float setTreble) {
        // Mid is set to 0 here rather than kept.
        setTone(setBass, 0, setTreble);
    }

    /**
     * Bass・Mid・Trebleの補正量を設定します
     *
     * @param setBass
     *            ベース補正値
     * @param setMid
     *            ミッド補正値
     * @param setTreble
     *            トレブル補正値
     */
    public void setTone(float setBass, float setMid, float setTreble) {
        eTone.bass = setBass;
        eTone.mid = setMid;
        eTone.treble = setTreble;
    }

    /**
     * 補正対象とするスピーカーを設定します
     *
     * @param setSpeaker
     *            スピーカーグループの指定
     */
    public void setSpeaker(int setSpeaker) {
        speaker = setSpeaker;
    }

    /**
     * 現在補正対象としているスピーカーを取得します
     *
     * @return スピーカーグループの指定
     */
    public int getSpeaker() {
        return speaker;
    }

    /**
     * Viewのグラフ描画サイズを設定します
     *
     * @param viewWidth
     *            グラフ幅
     * @param viewHeight
     *            グラフ長
     */
    public void setEqualizerDisplaySize(float viewWidth, float viewHeight) {
        // Read by initDrow at the next draw, where truncation can make the drawn width smaller;
        // drowEqualizerbackground uses the raw width for its midpoint.
        drowEqualizerWidth_dip = viewWidth;
        drowEqualizerHeight_dip = viewHeight;
    }

    /**
     * Viewのグラフ描画位置を設定します
     *
     * @param leftMax
     *            グラフ中点(0 dB)の縦位置
     * @param leftOffset
     *            グラフ左側からのオフセット
     */
    public void setEqualizerOffsetPoint(float leftMax, float leftOffset) {
        // leftMax is the y of the zero line, not a horizontal value.
        drowPoint_OffsetCenter_dip = leftMax;
        drowPoint_OffsetLeft_dip = leftOffset;
    }

    /**
     * Viewのグラフ描画情報を取得します
     *
     * @return 描画領域定義サイズ
     *            [Width, Height, CenterPoint, offset]
     */
    public float[] getEqualizerDisplayInfo() {
        // A new array on each call, ordered as width, height, zero-line y, left offset.
        float[] buff = {drowEqualizerWidth_dip, drowEqualizerHeight_dip, drowPoint_OffsetCenter_dip,
                drowPoint_OffsetLeft_dip};
        return buff;
    }
}
