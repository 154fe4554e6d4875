// Stand-in for the datetimepicker's (modified) SimpleMonthView: draws one month's days and rings the selected ones.
package com.android.datetimepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SimpleMonthView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Set<Integer> selectedDays = new HashSet<Integer>();
	private int year, month, weekStart = Calendar.SUNDAY;

	public SimpleMonthView(Context context) {
		this(context, null);
	}

	public SimpleMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** "year", "month" (0-based) and "week_start" (a Calendar day of week). */
	public void setMonthParams(HashMap<String, Integer> params) {
		if (params.containsKey("year")) {
			year = params.get("year");
		}
		if (params.containsKey("month")) {
			month = params.get("month");
		}
		if (params.containsKey("week_start")) {
			weekStart = params.get("week_start");
		}
	}

	public void setSelectedDays(Set<Integer> days) {
		selectedDays.clear();
		selectedDays.addAll(days);
	}

	/** Marks one more day as selected. */
	public void a(int day) {
		selectedDays.add(day);
	}

	/** As wide as it is given, and six rows of 40dp high, the rows onDraw lays the days out in. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (6 * 40 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		int offset = (cal.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		float cellW = getWidth() / 7f, cellH = getHeight() / 6f;
		paint.setTextSize(cellH * 0.4f);
		for (int day = 1; day <= days; day++) {
			int index = offset + day - 1;
			float x = (index % 7 + 0.5f) * cellW, y = (index / 7 + 0.5f) * cellH;
			if (selectedDays.contains(day)) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(x, y, Math.min(cellW, cellH) * 0.4f, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
		}
	}
}
