/*
 * Fills a list with one row per day, showing date, weekday, a weather icon and two temperatures.
 * The adapter's items are indices into the forecastCell list, each marking a day's first cell.
 * From there getView searches up to four cells for that day's tod 2 and tod 0 cells. Rows are
 * inflated only when no recycled view is passed in, with their children cached in a ViewHolder
 * tag. Each inflation posts a delayed task that stores the offsets of two temperature views in
 * citiesMain.me and asks it to rearrange its side views.
 */
package com.weather.evdetro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetro.markersoft.EvdetroActivity;
import com.evdetro.markersoft.R;
import com.evdetro.markersoft.citiesMain;

import java.util.List;

public class weatherListAdapterSimple extends ArrayAdapter<Integer> {

    String[] months = {"", "января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября",
            "октября", "ноября", "декабря"};
    String[] weekdays = {"Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"};
    private Handler delayedCaller = new Handler();
    View viewCalled = null;
    View viewForWidth = null;

    /**
     * Ignores its argument and returns the width of the last inflated row, or 0 if none exists yet
     * or it is not yet measured.
     */
    public int getWidthForPosition(int i) {
        int mWidth = 0;
        if (viewForWidth != null)
            mWidth = viewForWidth.getWidth();

        return mWidth;
    }

    private Runnable delayedUpdateCall = new Runnable() {
        public void run() {
            // Runs only while yDay is not positive, so the offsets are taken from the first
            // laid-out row and then left alone.
            if (citiesMain.me.yDay <= 0 && viewCalled != null) {

                // Offsets come from the temperatureMorning and temperatureNight views of the last
                // inflated row.
                citiesMain.me.yDay = viewCalled.findViewById(R.id.temperatureMorning).getTop();
                citiesMain.me.yNight = viewCalled.findViewById(R.id.temperatureNight).getTop();
                citiesMain.me.rearrangeAdditionalViews();
            }
        }
    };
    int[] windImage = {R.drawable.n, R.drawable.ne, R.drawable.e, R.drawable.se, R.drawable.s, R.drawable.sw,
            R.drawable.w, R.drawable.nw};
    int[] magnetImages = {R.drawable.good, R.drawable.middle, R.drawable.bad};
    int[] backGroundImages = {R.drawable.noch, R.drawable.utro, R.drawable.den, R.drawable.vecher};
    weatherImageManager images;
    private final Activity context;
    private final List<forecastCell> list;
    /**
     * Passed to super as the item list, so the row count is the number of indices, not the number
     * of cells.
     */
    private final List<Integer> indices;

    public weatherListAdapterSimple(Activity context, List<forecastCell> list, List<Integer> ind) {
        super(context, R.layout.weather_simple_row, ind);
        this.context = context;
        this.list = list;
        indices = ind;
        images = weatherImageManager.getSharedInstance();
    }

    private int getColorForTemp(int temp) {
        return (temp == 0) ? (Color.WHITE) : ((temp < 0) ? (Color.rgb(172, 223, 254)) : (Color.rgb(241, 199, 78)));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            rowView = inflator.inflate(R.layout.weather_simple_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.weekText = (TextView) rowView.findViewById(R.id.weekDay);
            viewHolder.dateText = (TextView) rowView.findViewById(R.id.dateText);
            viewHolder.weatherImage = (ImageView) rowView.findViewById(R.id.weatherImage);
            viewHolder.tempText = (TextView) rowView.findViewById(R.id.temperature);
            viewHolder.tempEveningText = (TextView) rowView.findViewById(R.id.temperatureEvening);
            viewHolder.tempText.setShadowLayer(0.5f, 1, 1, Color.GRAY);
            viewHolder.tempEveningText.setShadowLayer(0.5f, 1, 1, Color.GRAY);
            rowView.setTag(viewHolder);
            viewCalled = rowView;
            // The 10 ms delay lets the new row be laid out before its view tops are read.
            delayedCaller.postDelayed(delayedUpdateCall, 10);
            viewForWidth = rowView;
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        int index = indices.get(position);
        forecastCell fc = null;
        forecastCell fcEvening = null;
        //Ищем дневную и ночную ячейки того же дня, начиная с index
        int day = -1;
        for (int i = 0; i < 4; ++i) {
            // Stops at the end of the list, so the last day may have fewer than four cells to
            // search.
            if (index + i < list.size()) {
                forecastCell fcSearch = list.get(index + i);
                if (day == -1)
                    day = fcSearch.day;
                if (fcSearch.day == day) {
                    if (fcSearch.tod == 2)
                        fc = fcSearch;
                    if (fcSearch.tod == 0)
                        fcEvening = fcSearch;
                }
            }
        }
        // Date, weekday and icon come from the first cell whatever its tod. Passing tod 2 to
        // imageForParams picks the "d" variant, or no suffix for cloudiness 4.
        forecastCell fcTitle = list.get(index);
        holder.dateText.setText(fcTitle.day + " " + months[fcTitle.month]);
        holder.weekText.setText(weekdays[fcTitle.weekday - 1]);
        holder.weatherImage.setImageResource(images.imageForParams(2, fcTitle.cloudiness, fcTitle.precipitation));
        // Even positions get backGroundImages[1] and odd positions [2], so rows alternate.
        int image_back = (position % 2 == 0) ? 1 : 2;
        rowView.setBackgroundResource(backGroundImages[image_back]);
        // Without a tod 2 cell the row shows "-" in white; the tod 0 branch below does the same.
        if (fc != null) {
            // Integer mean truncated toward zero: tempMax 3 and tempMin -4 give -1 / 2 = 0, shown
            // as "0°" in white.
            int temp = (fc.tempMax + fc.tempMin) / 2;
            //Если плюс - добавляем слева знак +
            if (temp > 0) {
                holder.tempText.setText("+" + temp + "°");
            } else {
                //Если минус или ноль - просто выводим число
                if (temp < 0) {
                    holder.tempText.setText(temp + "°");
                } else
                    holder.tempText.setText(temp + "°");

            }
            //В зависимости от температуры (плюс или минус), мы выбираем цвет
            int col = getColorForTemp(temp);
            holder.tempText.setTextColor(col);
        } else {
            holder.tempText.setTextColor(getColorForTemp(0));
            holder.tempText.setText("-");
        }

        if (fcEvening != null) {
            int temp = (fcEvening.tempMax + fcEvening.tempMin) / 2;
            //Если плюс - добавляем слева знак +
            if (temp > 0) {
                holder.tempEveningText.setText("+" + temp + "°");
            } else {
                //Если минус или ноль - просто выводим число
                if (temp < 0) {
                    holder.tempEveningText.setText(temp + "°");
                } else
                    holder.tempEveningText.setText(temp + "°");

            }
            //В зависимости от температуры (плюс или минус), мы выбираем цвет
            int col = getColorForTemp(temp);
            holder.tempEveningText.setTextColor(col);
        } else {
            holder.tempEveningText.setText("-");
            holder.tempEveningText.setTextColor(getColorForTemp(0));
        }
        rowView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        //Подгоняем ширину ячейки
        rowView.setMinimumWidth(EvdetroActivity.mainActivity.sWidth / 3);
        holder.weatherImage.setMinimumWidth(EvdetroActivity.mainActivity.sWidth / 3);
        holder.weatherImage.setMinimumHeight(EvdetroActivity.mainActivity.sWidth / 3);
        //Сдвигаем картинку с погодой к центру ячейки
        holder.weatherImage.setPadding((EvdetroActivity.mainActivity.sWidth / 3 - EvdetroActivity.mainActivity.sWidth / 4) / 2, 0, 0, 0);
        return rowView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {

        protected TextView weekText;
        protected TextView dateText;
        protected TextView tempText;
        protected TextView tempEveningText;

        protected ImageView weatherImage;
    }
}
