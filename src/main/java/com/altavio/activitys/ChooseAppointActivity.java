/*
 * Lets the user edit a saved appointment filter (gender, car, time, age and occupation) and stores
 * it in preferences. initViews reads a string under a key built from the intent's "type", hands it
 * to a SelectModel and copies the model's fields into local codes, labels and widgets. Radio
 * clicks change the gender and car codes directly. The three row clicks open a list dialog, and
 * applyChoice turns the picked index into a code and a label. The finish button writes everything
 * back to the model and saves it, or saves an empty string when every filter code is empty, then
 * returns RESULT_OK.
 */
package com.altavio.activitys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.R;
import com.altavio.models.SelectModel;

public class ChooseAppointActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton boyButton;
    private RadioButton girlButton;
    private RadioButton allGenderButton;
    private RadioButton haveCarButton;
    private RadioButton noCarButton;
    private RadioButton allCarButton;
    private TextView finishButton;
    private TextView timeText;
    private TextView ageText;
    private TextView jobText;

    private LinearLayout timeLayout;
    private LinearLayout ageLayout;
    private LinearLayout jobLayout;

    private Dialog chooseDialog;
    private View dialogView;

    /**
     * Which list the dialog shows and which field it updates: 1 time, 2 age, 3 job. onClick sets
     * it just before showChooseDialog, and the dialog's item listener reads it again when an item
     * is clicked.
     */
    int chooseType;

    /**
     * startAge, endAge, occupation and startTime hold the codes saved to the model; age, time and
     * job hold the labels shown in the rows.
     */
    private String startAge;
    private String endAge;
    private String occupation;
    private String startTime;
    private String age;
    private String time;
    private String job;

    private SelectModel model;
    private int type;

    /**
     * The position in this list is the occupation code, so reordering it changes saved meanings;
     * index 0 is the unrestricted choice and maps to an empty code.
     */
    String[] jobOptions = {"不限", "计算机/互联网/通信", "商业/服务/个体经营", "金融/银行/投资/保险",
            "生产/工艺/制造", "文化/广告/传媒", "娱乐/艺术/表演", "医疗/护理/制药",
            "公务员/事业单位", "律师/法务", "教育/培训", "学生"};
    /**
     * applyChoice splits entries 1 to 3 on '-' into start and end ages, so they must keep the
     * "start-end" form; entry 4 is handled by its index, not by parsing.
     */
    String[] ageOptions = {"不限", "18-22", "23-26", "27-35", "35以上"};

    /**
     * The position here becomes startTime, for example index 2 gives "2"; index 0 gives an empty
     * code.
     */
    String[] timeOptions = {"不限", "今天", "明天", "未来一周", "未来两周"};

    /**
     * Both defaults are overwritten in initViews by the values read from the model.
     */
    private String gender = "2"; //性别要求(1男2女) 空为不限制
    private String whoDrive = "1"; // 1-有车 2-无车 空为不限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_appointment);
        // Picks which saved filter this screen edits; with no extra it edits filter 1.
        type = getIntent().getIntExtra("type", 1);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
        allGenderButton.setOnClickListener(this);

        haveCarButton.setOnClickListener(this);
        noCarButton.setOnClickListener(this);
        allCarButton.setOnClickListener(this);

        timeLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);

        finishButton.setOnClickListener(this);
    }

    private void initViews() {
        setTitleText(R.string.choose_appointment);

        boyButton = (RadioButton) findViewById(R.id.rb_sex_boy);
        girlButton = (RadioButton) findViewById(R.id.rb_sex_girl);
        allGenderButton = (RadioButton) findViewById(R.id.rb_sex_all);

        haveCarButton = (RadioButton) findViewById(R.id.rb_have_car);
        noCarButton = (RadioButton) findViewById(R.id.rb_no_car);
        allCarButton = (RadioButton) findViewById(R.id.rb_all_car);

        finishButton = (TextView) findViewById(R.id.tv_right_ok);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setText(getString(R.string.finish));

        timeText = (TextView) findViewById(R.id.tv_time);
        ageText = (TextView) findViewById(R.id.tv_age);
        jobText = (TextView) findViewById(R.id.tv_job);

        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        jobLayout = (LinearLayout) findViewById(R.id.ll_job);


        // The key is "SelectModel" plus type, so type 1 reads "SelectModel1"; with nothing saved
        // the model gets an empty string.
        String datas = PreferenceUtils.getString2(ChooseAppointActivity.this, "SelectModel" + type, "");
        model = new SelectModel();
        model.setDatas(datas);

        gender = model.gender;
        startAge = model.startAge;
        startTime = model.startTime;

        whoDrive = model.whoDrive;
        endAge = model.endAge;
        occupation = model.occupation;

        age = model.age;
        time = model.time;
        job = model.job;

        // An empty label shows the unrestricted text instead of a blank row.
        ageText.setText(TextUtils.equals("", age) ? "不限" : age);
        timeText.setText(TextUtils.equals("", time) ? "不限" : time);
        jobText.setText(TextUtils.equals("", job) ? "不限" : job);

        // Only the unrestricted and boy cases are checked here, so a gender of "2" relies on the
        // layout's own initial check state.
        if ("".equals(gender)) {
            allGenderButton.setChecked(true);
        } else if ("1".equals(gender)) {
            boyButton.setChecked(true);
        }

        // Same pattern as gender: "1" relies on the layout's initial state, and only "" and "2"
        // are checked here.
        if ("".equals(whoDrive)) {
            allCarButton.setChecked(true);
        } else if ("2".equals(whoDrive)) {
            noCarButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Radio cases only change codes and save nothing until finish; row cases only choose a
        // list and open the dialog.
        switch (v.getId()) {
            case R.id.rb_sex_boy:
                gender = "1";
                break;
            case R.id.rb_sex_girl:
                gender = "2";
                break;
            case R.id.rb_sex_all:
                gender = "";
                break;
            case R.id.rb_have_car:
                whoDrive = "1";
                break;
            case R.id.rb_no_car:
                whoDrive = "2";
                break;
            case R.id.rb_all_car:
                whoDrive = "";
                break;
            case R.id.ll_time:
                chooseType = 1;
                showChooseDialog();
                break;
            case R.id.ll_age:
                chooseType = 2;
                showChooseDialog();
                break;
            case R.id.ll_job:
                chooseType = 3;
                showChooseDialog();
                break;
            case R.id.tv_right_ok:
                model.setGender(gender);
                model.setStartAge(startAge);
                model.setEndAge(endAge);
                model.setOccupation(occupation);
                model.setWhoDrive(whoDrive);
                model.setStartTime(startTime);

                model.setTime(time);
                model.setAge(age);
                model.setJob(job);

                // endAge is left out of the test because applyChoice only sets a non-empty endAge
                // together with a non-empty startAge.
                if (TextUtils.equals("", gender)
                        && TextUtils.equals("", startAge)
                        && TextUtils.equals("", occupation)
                        && TextUtils.equals("", whoDrive)
                        && TextUtils.equals("", startTime)) {
                    PreferenceUtils.putString2(ChooseAppointActivity.this, "SelectModel" + type, "");
                } else {
                    PreferenceUtils.putString2(ChooseAppointActivity.this, "SelectModel" + type, model.toString());
                }

                // The result carries no data; the chosen filter exists only in preferences.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    final void dismissChooseDialog() {
        if (chooseDialog != null && chooseDialog.isShowing()) {
            chooseDialog.dismiss();
        }
    }

    /**
     * Maps a dialog position to a code and a label for the list chosen by chooseType. For example,
     * age position 2 gives startAge "23" and endAge "26", and job position 5 gives occupation "5".
     * Any chooseType other than 1 to 3 changes nothing.
     */
    final void applyChoice(int chooseType, int i) {
        switch (chooseType) {
            //更新时间
            case 1:
                String time = timeOptions[i];
                if (i == 0) {
                    startTime = "";
                } else {
                    startTime = i + "";
                }
                timeText.setText(time);
                this.time = time;
                break;
            //更新年龄
            case 2:
                String age = ageOptions[i];
                if (i == 0) {
                    startAge = "";
                    endAge = "";
                } else if (i == 4) {
                    // The last age entry has no upper bound, so only a start age is stored.
                    startAge = "35";
                    endAge = "";
                } else {
                    startAge = ageOptions[i].split("-")[0];
                    endAge = ageOptions[i].split("-")[1];
                }
                ageText.setText(age);
                this.age = age;
                break;
            //更新职业
            case 3:
                String job = jobOptions[i];
                if (i == 0) {
                    occupation = "";
                } else {
                    occupation = i + "";
                }
                jobText.setText(job);
                this.job = job;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh dialog only when none is showing, so a second tap while it is open does not
     * stack another one.
     */
    private void showChooseDialog() {
        if (chooseDialog == null || !chooseDialog.isShowing()) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_appoint, null);
            chooseDialog = new AlertDialog.Builder(context).create();
            // The content view is set after show so it replaces the alert's own layout.
            chooseDialog.show();
            ListView listView = (ListView) dialogView.findViewById(R.id.lv_choose_type);
            TextView tvChooseType = (TextView) dialogView.findViewById(R.id.tv_choose_type);
            //默认为时间选项
            ChooseAdapter adapter = new ChooseAdapter(context, timeOptions);
            tvChooseType.setText(getString(R.string.time));
            if (chooseType == 2) {
                adapter = new ChooseAdapter(context, ageOptions);
                tvChooseType.setText(getString(R.string.age));
            } else if (chooseType == 3) {
                adapter = new ChooseAdapter(context, jobOptions);
                tvChooseType.setText(getString(R.string.job));
            }

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Applies the choice first and then closes the dialog; position maps straight
                    // to the array index because the adapter lists the array in order.
                    applyChoice(chooseType, position);
                    dismissChooseDialog();
                }
            });

            chooseDialog.setCanceledOnTouchOutside(true);

            if (Build.VERSION.SDK_INT >= 11) {
                // The width is screenWidth minus 200. A list of more than five items, such as the
                // twelve jobs, gets three fifths of the screen height; shorter lists use -2 (wrap
                // content). The age and time lists have exactly five items, so they wrap.
                chooseDialog.setContentView(dialogView, new ActionBar.LayoutParams(screenWidth - 200, adapter.getCount() > 5 ? screenHeight * 3 / 5 : -2));
            } else {
                chooseDialog.setContentView(dialogView);
            }
        }
    }

    /**
     * Shows each option string as a row, keeping a ViewHolder in the row's tag so recycled rows
     * skip the view lookup.
     */
    class ChooseAdapter extends BaseAdapter {

        /**
         * The constructor always replaces this empty array with the array passed in.
         */
        String[] items = new String[0];
        LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getText(position);
        }

        public ChooseAdapter(Context context, String[] items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        public String getText(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_choose_appoint, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String type = getText(position);
            // A null or empty entry shows as a blank row, so a recycled row never keeps old text.
            if (!TextUtils.isEmpty(type)) {
                holder.label.setText(type);
            } else {
                holder.label.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView label;
        }
    }
}
