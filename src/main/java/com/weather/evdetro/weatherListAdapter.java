/*
 * Fills a list with one row per forecast cell. Each row shows date, weekday, time of day, averaged
 * temperature, pressure, humidity and wind, plus wind-direction, magnetic-field and weather icons.
 * getView inflates a row only when no recycled view is passed in, caches the row's children in a
 * ViewHolder kept as its tag, and then binds the cell at that position. Each new inflation also
 * posts a short delayed task. That task copies the vertical offsets of the row's value holders
 * into fields of citiesMain.me and asks it to rearrange its side views. The last inflated row is
 * also kept for getWidthForPosition.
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

public class weatherListAdapter extends ArrayAdapter<forecastCell> {
    /**
     * Index 0 is blank so the 1-based month from the cell indexes this directly: month 3 gives
     * "марта".
     */
    String[] months = {"", "января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября",
            "октября", "ноября", "декабря"};
    private Handler delayedCaller = new Handler();
    View viewCalled = null;
    View viewForWidth = null;

    /**
     * The argument is ignored. Returns the width of the most recently inflated row, or 0 before
     * any row is inflated or measured.
     */
    public int getWidthForPosition(int i) {
        int mWidth = 0;
        if (viewForWidth != null)
            mWidth = viewForWidth.getWidth();
        return mWidth;
    }

    private Runnable delayedUpdateCall = new Runnable() {
        public void run() {
            // Runs only while yWetHolder is not positive, so once a measured offset is stored,
            // later rows leave the shared values alone. If the row is not yet laid out, the tops
            // read 0 and a later posted call reads them again.
            if (citiesMain.me.yWetHolder <= 0 && viewCalled != null) {
                citiesMain.me.yTempLabelDet = viewCalled.findViewById(R.id.temperatureHolder).getTop();
                citiesMain.me.yPressHolder = viewCalled.findViewById(R.id.pressureHolder).getTop();

                citiesMain.me.yWetHolder = viewCalled.findViewById(R.id.wetHolder).getTop();
                citiesMain.me.yWindHolder = viewCalled.findViewById(R.id.windHolder).getTop();
                citiesMain.me.yMagnHolder = viewCalled.findViewById(R.id.magnetHolder).getTop();
                citiesMain.me.rearrangeAdditionalViews();
            }
        }
    };
    /**
     * Indexed by weekday - 1, so weekday 1 is Воскресенье and 7 is Суббота.
     */
    String[] weekdays = {"Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"};
    /**
     * Time-of-day codes 0 to 3 index this and backGroundImages in the same order: night, morning,
     * day, evening.
     */
    String[] tod = {"ночь", "утро", "день", "вечер"};
    /**
     * Indexed by windDirection 0 to 7, starting at n and going through ne, e and on to nw.
     */
    int[] windImage = {R.drawable.n, R.drawable.ne, R.drawable.e, R.drawable.se, R.drawable.s, R.drawable.sw,
            R.drawable.w, R.drawable.nw};
    int[] magnetImages = {R.drawable.good, R.drawable.middle, R.drawable.bad};
    int[] backGroundImages = {R.drawable.noch, R.drawable.utro, R.drawable.den, R.drawable.vecher};
    weatherImageManager images;
    private final Activity context;
    private final List<forecastCell> list;

    public weatherListAdapter(Activity context, List<forecastCell> list) {
        super(context, R.layout.weather_detailed_row, list);
        this.context = context;
        this.list = list;
        images = weatherImageManager.getSharedInstance();

    }

    /**
     * Zero gives white, below zero a light blue, above zero a warm yellow.
     */
    private int getColorForTemp(int temp) {
        return (temp == 0)?(Color.WHITE):((temp < 0) ? (Color.rgb(172, 223, 254)) : (Color.rgb(241, 199, 78)));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            rowView = inflator.inflate(R.layout.weather_detailed_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.weekText = (TextView) rowView.findViewById(R.id.weekDay);
            viewHolder.dateText = (TextView) rowView.findViewById(R.id.dateText);
            viewHolder.pressureText = (TextView) rowView.findViewById(R.id.pressure);
            viewHolder.tempText = (TextView) rowView.findViewById(R.id.temperature);
            viewHolder.timeText = (TextView) rowView.findViewById(R.id.dayTime);
            viewHolder.wetText = (TextView) rowView.findViewById(R.id.wet);
            viewHolder.windText = (TextView) rowView.findViewById(R.id.wind);
            viewHolder.magnImage = (ImageView) rowView.findViewById(R.id.magnField);
            viewHolder.windImage = (ImageView) rowView.findViewById(R.id.windImage);
            viewHolder.weatherImage = (ImageView) rowView.findViewById(R.id.weatherImage);

            viewHolder.pressureText.setShadowLayer(0.5f,1,1, Color.GRAY);
            viewHolder.tempText.setShadowLayer(0.5f,1,1, Color.GRAY);
            viewHolder.wetText.setShadowLayer(0.5f,1,1, Color.GRAY);
            viewHolder.windText.setShadowLayer(0.5f,1,1, Color.GRAY);

            rowView.setTag(viewHolder);
            viewCalled = rowView;
            // The 10 ms delay lets the freshly inflated row be laid out before getTop is read in
            // delayedUpdateCall.
            delayedCaller.postDelayed(delayedUpdateCall, 10);
            viewForWidth = rowView;
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        forecastCell fc = list.get(position);

        holder.dateText.setText(fc.day + " " + months[fc.month]);
        holder.weekText.setText(weekdays[fc.weekday - 1]);
        holder.timeText.setText(tod[fc.tod]);

        //проставляем значение текущей ячейки списка в текстовом поле давления
        int temp = (fc.pressMax + fc.pressMin) / 2;
        holder.pressureText.setText(temp + "мм");

        //проставляем значение текущей ячейки списка в текстовом поле температуры
        temp = (fc.tempMax + fc.tempMin) / 2;
        //В зависимости от температуры (плюс или минус), мы выбираем цвет
        holder.tempText.setTextColor(getColorForTemp(temp));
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


        //проставляем значение текущей ячейки списка в текстовом поле влажности
        temp = (fc.wetMax + fc.wetMin) / 2;
        holder.wetText.setText(temp + "%");

        //проставляем значение ветра
        temp = (fc.windMax + fc.windMin) / 2;
        holder.windText.setText(temp + "м/с");

        //Устанавливаем для магнитного поля нужную картинку
        holder.magnImage.setImageResource(magnetImages[fc.magn]);
        //Для ветра нужную розу ветров
        holder.windImage.setImageResource(windImage[fc.windDirection]);
        //Устанавливаем фоновое изображение в зависимости от времени суток
        rowView.setBackgroundResource(backGroundImages[fc.tod]);
        //Устанавливаем нужную картинку с изображением погоды
        holder.weatherImage.setImageResource(images.imageForParams(fc.tod, fc.cloudiness, fc.precipitation));
        rowView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        rowView.setPressed(true);
        // Minimum row width and image size are a quarter of sWidth: 1080 gives 270.
        rowView.setMinimumWidth(EvdetroActivity.mainActivity.sWidth / 4);
        holder.weatherImage.setMinimumWidth(EvdetroActivity.mainActivity.sWidth / 4);
        holder.weatherImage.setMinimumHeight(EvdetroActivity.mainActivity.sWidth / 4);
        return rowView;
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {

        protected TextView weekText;
        protected TextView dateText;
        protected TextView tempText;
        protected TextView pressureText;
        protected TextView timeText;
        protected TextView wetText;
        protected ImageView magnImage;
        protected TextView windText;
        protected ImageView windImage;
        protected ImageView weatherImage;
    }
}
