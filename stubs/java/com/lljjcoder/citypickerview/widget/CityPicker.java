// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview 1.x), written for this project.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom dialog with three wheels (province, city, district) filled from the bundled
 * assets/city_data.json. Picking a province refills the cities, picking a city refills the
 * districts. "确定" hands the chosen names to {@link OnCityItemClickListener#onSelected}; "取消",
 * Back or a tap outside calls {@link OnCityItemClickListener#onCancel}.
 */
public class CityPicker {

    /** The file in assets: an array of {name, city:[{name, district:[names]}]}. */
    private static final String DATA_FILE = "city_data.json";

    public interface OnCityItemClickListener {
        /** Receives province, city and district, in that order. */
        void onSelected(String... citySelected);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private String title = "选择地区";
        private int titleTextColor = Color.parseColor("#000000");
        private int confirmTextColor = Color.parseColor("#0000FF");
        private int textColor = Color.parseColor("#000000");
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private String province;
        private String city;
        private String district;
        private int visibleItems = 5;
        private int itemPadding = 5;
        private boolean onlyShowProvinceAndCity = false;

        public Builder(Context context) {
            this.context = context;
        }

        /** Wheel text size in sp. */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** A colour string such as "#f4511e". */
        public Builder titleTextColor(String color) {
            this.titleTextColor = Color.parseColor(color);
            return this;
        }

        /** Colour of the "确定" button, a colour string such as "#f4511e". */
        public Builder confirTextColor(String color) {
            this.confirmTextColor = Color.parseColor(color);
            return this;
        }

        /** Wheel text colour, a colour value. */
        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        /** The province selected when the picker opens; the first one if it is not in the data. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        /** Rows each wheel shows at once; the selected row sits in the middle. */
        public Builder visibleItemsCount(int count) {
            this.visibleItems = count;
            return this;
        }

        /** Space above and below each row's text, in pixels. */
        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean only) {
            this.onlyShowProvinceAndCity = only;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }

    /** A province or city: its name and what lies under it. */
    private static class Node {
        final String name;
        final List<Node> children = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }
    }

    private final Builder config;
    private final List<Node> provinces;
    private final Dialog dialog;
    private final Wheel provinceWheel;
    private final Wheel cityWheel;
    private final Wheel districtWheel;
    private OnCityItemClickListener listener;

    private CityPicker(Builder builder) {
        this.config = builder;
        Context context = builder.context;
        provinces = loadData(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // Title bar: 取消 | title | 确定
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#E9E9E9"));
        int barHeight = dp(context, 48);
        int side = dp(context, 16);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setTextColor(Color.parseColor("#585858"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(side, 0, side, 0);
        TextView titleView = new TextView(context);
        titleView.setText(builder.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(builder.titleTextColor);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirm.setTextColor(builder.confirmTextColor);
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(side, 0, side, 0);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, barHeight, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        // The three wheels side by side
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        provinceWheel = new Wheel(context, builder, builder.provinceCyclic);
        cityWheel = new Wheel(context, builder, builder.cityCyclic);
        districtWheel = new Wheel(context, builder, builder.districtCyclic);
        int wheelHeight = provinceWheel.rowHeight * Math.max(1, builder.visibleItems);
        wheels.addView(provinceWheel.list, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        wheels.addView(cityWheel.list, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        wheels.addView(districtWheel.list, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        if (builder.onlyShowProvinceAndCity) {
            districtWheel.list.setVisibility(View.GONE);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wheelHeight));

        provinceWheel.onPick = new Runnable() {
            @Override
            public void run() {
                fillCities(null, null);
            }
        };
        cityWheel.onPick = new Runnable() {
            @Override
            public void run() {
                fillDistricts(null);
            }
        };

        // Preset selection
        List<String> provinceNames = names(provinces);
        provinceWheel.setData(provinceNames, indexOf(provinceNames, builder.province));
        fillCities(builder.city, builder.district);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = provinceWheel.selectedText();
                String c = cityWheel.selectedText();
                String d = config.onlyShowProvinceAndCity ? "" : districtWheel.selectedText();
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(p, c, d);
                }
            }
        });
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    /** Refills the city wheel for the selected province, then the districts. */
    private void fillCities(String city, String district) {
        Node province = provinces.isEmpty() ? null : provinces.get(provinceWheel.selected);
        List<String> cityNames = province == null ? new ArrayList<String>() : names(province.children);
        cityWheel.setData(cityNames, indexOf(cityNames, city));
        fillDistricts(district);
    }

    /** Refills the district wheel for the selected city. */
    private void fillDistricts(String district) {
        List<String> districtNames = new ArrayList<>();
        if (!provinces.isEmpty()) {
            Node province = provinces.get(provinceWheel.selected);
            if (!province.children.isEmpty()) {
                districtNames = names(province.children.get(cityWheel.selected).children);
            }
        }
        districtWheel.setData(districtNames, indexOf(districtNames, district));
    }

    private static List<String> names(List<Node> nodes) {
        List<String> names = new ArrayList<>();
        for (Node node : nodes) {
            names.add(node.name);
        }
        return names;
    }

    private static int indexOf(List<String> names, String name) {
        int index = name == null ? -1 : names.indexOf(name);
        return index < 0 ? 0 : index;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static List<Node> loadData(Context context) {
        List<Node> result = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open(DATA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray provinceArray = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject provinceJson = provinceArray.getJSONObject(i);
                Node province = new Node(provinceJson.getString("name"));
                JSONArray cityArray = provinceJson.getJSONArray("city");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityJson = cityArray.getJSONObject(j);
                    Node city = new Node(cityJson.getString("name"));
                    JSONArray districtArray = cityJson.getJSONArray("district");
                    for (int k = 0; k < districtArray.length(); k++) {
                        city.children.add(new Node(districtArray.getString(k)));
                    }
                    province.children.add(city);
                }
                result.add(province);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("city data assets/" + DATA_FILE + " unreadable", e);
        }
        return result;
    }

    /**
     * One column: a ListView whose middle row is the selection. Tapping a row selects it; after a
     * fling the row that stops in the middle is selected. A cyclic wheel repeats its items so it
     * can be turned past either end; a plain one has blank rows before and after its items so the
     * first and last can reach the middle.
     */
    private static class Wheel {
        private static final int CYCLE_REPEATS = 200;

        final ListView list;
        final int rowHeight;
        private final Builder config;
        private final boolean cyclic;
        private final int half;
        private List<String> data = new ArrayList<>();
        /** Index of the selected item in data. */
        int selected;
        /** Adapter position of the row shown in the middle. */
        private int selectedPosition;
        Runnable onPick;

        private final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                if (data.isEmpty()) {
                    return 0;
                }
                return repeats() ? data.size() * CYCLE_REPEATS : data.size() + 2 * half;
            }

            @Override
            public Object getItem(int position) {
                int index = dataIndex(position);
                return index < 0 ? "" : data.get(index);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(parent.getContext());
                    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                    row.setGravity(Gravity.CENTER);
                    row.setSingleLine(true);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
                }
                row.setText((String) getItem(position));
                if (position == selectedPosition) {
                    row.setTextColor(config.textColor);
                    row.setTypeface(Typeface.DEFAULT_BOLD);
                    row.setBackgroundColor(Color.parseColor("#F2F2F2"));
                } else {
                    // Rows off the selection are drawn at reduced strength.
                    row.setTextColor((config.textColor & 0x00FFFFFF) | 0x66000000);
                    row.setTypeface(Typeface.DEFAULT);
                    row.setBackgroundColor(Color.TRANSPARENT);
                }
                return row;
            }
        };

        Wheel(Context context, Builder config, boolean cyclic) {
            this.config = config;
            this.cyclic = cyclic;
            Paint paint = new Paint();
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize,
                    context.getResources().getDisplayMetrics()));
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            rowHeight = Math.max(1, metrics.bottom - metrics.top + 2 * config.itemPadding);
            half = Math.max(1, config.visibleItems) / 2;
            list = new ListView(context);
            list.setDivider(null);
            list.setVerticalScrollBarEnabled(false);
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pick(position);
                }
            });
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && view.getChildCount() > 0) {
                        pick(middlePosition());
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }

        private boolean repeats() {
            return cyclic && data.size() > 1;
        }

        /** The item of data at an adapter position, or -1 for a blank row. */
        private int dataIndex(int position) {
            if (repeats()) {
                return position % data.size();
            }
            int index = position - half;
            return index >= 0 && index < data.size() ? index : -1;
        }

        /** The adapter position whose row covers the middle line of the wheel. */
        private int middlePosition() {
            int middle = half * rowHeight + rowHeight / 2;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child.getTop() <= middle && child.getBottom() > middle) {
                    return list.getFirstVisiblePosition() + i;
                }
            }
            return list.getFirstVisiblePosition() + half;
        }

        void setData(List<String> data, int selected) {
            this.data = data;
            this.selected = data.isEmpty() ? 0 : selected;
            // A cyclic wheel starts mid-way, so there is room to turn either way.
            int position = repeats() ? (CYCLE_REPEATS / 2) * data.size() + this.selected : half + this.selected;
            selectedPosition = position;
            adapter.notifyDataSetChanged();
            center(position);
        }

        private void pick(int position) {
            if (data.isEmpty() || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int index = dataIndex(position);
            if (index < 0) {
                // A blank row: the nearest end item is taken.
                index = position < half ? 0 : data.size() - 1;
                position = half + index;
            } else if (repeats()) {
                // The same item in the middle pass looks identical and leaves room to turn.
                position = (CYCLE_REPEATS / 2) * data.size() + index;
            }
            selectedPosition = position;
            boolean changed = index != selected;
            selected = index;
            // Refresh first: notifyDataSetChanged keeps the current scroll and would undo center.
            adapter.notifyDataSetChanged();
            center(position);
            if (changed && onPick != null) {
                onPick.run();
            }
        }

        /** Scrolls so that the row at this adapter position sits in the middle. */
        private void center(int position) {
            list.setSelection(position - half);
        }

        String selectedText() {
            return data.isEmpty() ? "" : data.get(selected);
        }
    }
}
