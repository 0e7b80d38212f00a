/*
 * Draws one map cell's bitmap and, when the cell holds a habitat, a name label with a points label
 * beneath it, below the bitmap's centre. Callers set the status colour and an optional blink
 * colour beforehand. Each draw reads both and takes the blink phase from the system clock, so
 * repeated draws animate the label background.
 */
package com.dorrefen.lordsandknights.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.dorrefen.lordsandknights.model.BKServerHabitat;

public class HexagonCell {

	private int _id = 0;
	/**
	 * Stays 0 for ground cells built without a habitat.
	 */
	private int _habitatPK = 0;
	private BKServerHabitat _habitat;
	private int _statusColor;
	private Bitmap _image;
	private boolean blink = false;
	private int blinkColor;

	public HexagonCell(int id, Bitmap groundImage) {
		this(id, null, groundImage);
	}

	public HexagonCell(int id, BKServerHabitat habitat, Bitmap habitatImage) {
		_id = id;
		_habitat = habitat;
		_image = habitatImage;
		if (habitat != null) {
			_habitatPK = habitat.getId();
		}
	}

	public void setStatusColor(int aColor) {
		_statusColor = aColor;
	}

	public int getHabitatPK() {
		return _habitatPK;
	}

	public BKServerHabitat getHabitat() {
		return _habitat;
	}

	public int getId() {
		return _id;
	}

	public void draw(Canvas canvas, Paint paint, int x, int y) {
		canvas.drawBitmap(_image, x, y, paint);
		if (_habitat != null) {

			Paint txtPaint = new Paint();

			// OR-ing in full alpha makes any black status colour, whatever its alpha, choose white
			// text. Every other colour gets black text.
			switch ((0xFF000000 | _statusColor)) {
			case 0xFF000000:
				txtPaint.setColor(Color.WHITE);
				break;
			default:
				txtPaint.setColor(Color.BLACK);
				break;
			}
			txtPaint.setTextSize(11);
			txtPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			txtPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// draw label
			String name = _habitat.getName();

			if (name == null || name.equals("")) {
				// An unnamed habitat is labelled with the FREECASTLE constant followed by its id.
				name = BKMap.FREECASTLE + " " + _habitat.getId();
			}

			int pointsWidth = (int) txtPaint.measureText(Integer.toString(_habitat.getPoints()));
			int pixOffset = 4;

			Paint rectPaint = new Paint();
			if (blink) {
				// Puts time into a 2-second cycle (t from 0 to 2), then folds it so t rises from 0
				// to 1 and falls back to 0.
				float t = (System.currentTimeMillis() % 2000) / 1000f;
				if (t > 1) t = 2 - t;
				// Weight b is 1 at t=0 and t=1 and dips to 0.25 at t=0.5 (0.125+0.125). The fill
				// is therefore pure blink colour at those points and three-quarters status colour
				// midway.
				float b = (float) (Math.pow(1 - t, 3) + Math.pow(t, 3));
				int rStatus = (_statusColor & 0xFF0000) >> 16;
				int gStatus = (_statusColor & 0x00FF00) >> 8;
				int bStatus = (_statusColor & 0x0000FF);
				int rBlink = (blinkColor & 0xFF0000) >> 16;
				int gBlink = (blinkColor & 0x00FF00) >> 8;
				int bBlink = (blinkColor & 0x0000FF);

				int rResult = Math.round(rStatus * (1 - b) + rBlink * b);
				int gResult = Math.round(gStatus * (1 - b) + gBlink * b);
				int bResult = Math.round(bStatus * (1 - b) + bBlink * b);

				// format ARGB ( i.e. 0xFF004488)
				rectPaint.setColor(0xFF000000 + (rResult << 16) + (gResult << 8) + bResult);
			} else {
				rectPaint.setColor(_statusColor);
			}

			// text label

			int labelHeight = 13;

			Rect bounds = new Rect();
			RectF rect = new RectF();

			paint.getTextBounds(name, 0, name.length(), bounds);

			int width = Math.abs(bounds.right - bounds.left);
			// The name box is centred on the bitmap horizontally, padded by pixOffset per side,
			// and spans 13 px down from the bitmap's vertical centre. The points box below it is 8
			// px wider per side.
			rect.left = x + _image.getWidth() / 2 - width / 2 - pixOffset;
			rect.top = y + _image.getHeight() / 2;
			rect.right = x + _image.getWidth() / 2 + (width / 2) + pixOffset;
			rect.bottom = y + _image.getHeight() / 2 + labelHeight;
			canvas.drawRoundRect(rect, 3, 3, rectPaint);

			canvas.drawText(name, x + _image.getWidth() / 2 - width / 2, y + _image.getHeight() / 2 + 10, txtPaint);
			// points
			rect.left = x + _image.getWidth() / 2 - pointsWidth / 2 - pixOffset - 8;
			rect.top = y + _image.getHeight() / 2 + labelHeight;
			rect.right = x + _image.getWidth() / 2 + pointsWidth / 2 + pixOffset + 8;
			rect.bottom = y + _image.getHeight() / 2 + 26;
			canvas.drawRoundRect(rect, 3, 3, rectPaint);

			canvas.drawText(Integer.toString(_habitat.getPoints()), x + _image.getWidth() / 2 - pointsWidth / 2, y + _image.getHeight() / 2 + 23, txtPaint);
		}
	}

	/**
	 * Also turns blinking on. No method in this class turns it off.
	 */
	public void setBlinkColor(int color) {
		this.blinkColor = color;
		this.blink = true;
	}
}
