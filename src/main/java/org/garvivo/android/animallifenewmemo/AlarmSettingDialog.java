/*
 * Shows a dialog that edits one memo alarm, stored in AppPreferences under alarmIndex: an on/off
 * toggle, a sound toggle, and a date and a time chosen through platform picker dialogs. The
 * constructor inflates the layout once. show checks notification and exact-alarm permissions, and
 * only when both pass does it load the toggles and calendar from preferences, fill the date and
 * time labels, wire the click listeners and open the dialog. The calendar field is the one working
 * value: the pickers edit it, the labels render it, and Save writes its milliseconds back together
 * with both toggle states. Callback reports Save or Cancel to the caller.
 */
package org.garvivo.android.animallifenewmemo;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.CustomDialog;
import org.garvivo.android.animallifenewmemo.ui.MainActivity;

public class AlarmSettingDialog {

    private View dialogView = null;
    private MainActivity activity = null;
    private CustomDialog dialog = null;
    private ToggleButton alarmToggle;
    private ToggleButton soundToggle;
    private Button saveButton;
    private Button cancelButton;
    private Calendar calendar;
    private TextView dateText;
    private TextView timeText;

    /**
     * Slot in AppPreferences that every read and write in this dialog targets.
     */
    private int alarmIndex = 0;

    public AlarmSettingDialog(MainActivity activity, int alarmIndex){
        this.activity = activity;
        this.alarmIndex = alarmIndex;
        dialog = new CustomDialog(this.activity);

        // Views are looked up once here, so every later call to show reuses the same inflated
        // layout.
        bindViews();
    }

    private void bindViews(){
        // Inflated with a null parent, so the view is attached only when show hands it to the
        // dialog.
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_memo_alarm_setting, null);
        alarmToggle = dialogView.findViewById(R.id.ToggleAlarm);
        soundToggle = dialogView.findViewById(R.id.ToggleSound);
        saveButton = dialogView.findViewById(R.id.ButtonSave);
        cancelButton = dialogView.findViewById(R.id.ButtonCancel);
        dateText = dialogView.findViewById(R.id.TextDate);
        timeText = dialogView.findViewById(R.id.TextTime);
    }

    private void refreshAlarmToggle(){
        alarmToggle.setChecked(AppPreferences.getInstance().isMemoAlarm(alarmIndex));
    }

    /**
     * Seeds calendar from the stored alarm time when the alarm is on, otherwise from the current
     * time. Seconds and milliseconds are zeroed because the pickers only set down to the minute,
     * so a stored 7:30:42.123 becomes 7:30:00.000.
     */
    private void initCalendar(){
        if(AppPreferences.getInstance().isMemoAlarm(alarmIndex)){
            // アラーム設定済みなので、アラーム時刻
            long alarmTime = AppPreferences.getInstance().getMemoAlarmTime(alarmIndex);
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmTime);
        } else {
            // アラーム未設定なので現在の時刻
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Closes the dialog without writing preferences. Picker edits live only in calendar, which
     * initCalendar overwrites on the next show.
     */
    private void bindCancelButton(final Callback callback) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playClickSound();
                dialog.cancel();
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
    }

    /**
     * Renders calendar as a four-digit year, two-digit month and two-digit day separated by
     * slashes. Any exception during formatting leaves the label empty.
     */
    private void updateDateText(){
        String text = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            text = format.format(calendar.getTime());
        } catch (Exception e) {
            text = "";
        }
        dateText.setText(text);
    }

    private void bindDateLayout() {
        View layout = dialogView.findViewById(R.id.LayoutDate);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.playClickSound();
                // Calendar.MONTH is zero-based, as is the month that DatePickerDialog takes and
                // reports, so no offset is applied in either direction.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog d = new DatePickerDialog(
                        new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int day) {
                                activity.playClickSound();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                updateDateText();
                            }
                        },
                        year, month, day);
                d.show();
            }
        });
    }

    /**
     * Writes both toggles and the calendar time under alarmIndex before closing, so the callback
     * sees the stored values. The time is saved even when the alarm toggle is off; initCalendar
     * ignores it in that case. The toast appears only when the alarm is on.
     */
    private void bindSaveButton(final Callback callback){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playClickSound();
                AppPreferences.getInstance().setMemoAlarm(alarmIndex, alarmToggle.isChecked());
                AppPreferences.getInstance().setMemoAlarmSound(alarmIndex, soundToggle.isChecked());
                AppPreferences.getInstance().setMemoAlarmTime(alarmIndex, calendar.getTimeInMillis());

                dialog.cancel();
                if (callback != null) {
                    callback.onSaved(alarmToggle.isChecked());
                }

                if(alarmToggle.isChecked()) {
                    Toast msg = Toast.makeText(activity.getApplicationContext(),
                            R.string.alarm_saved_msg,
                            Toast.LENGTH_SHORT);
                    msg.show();
                }
            }
        });
    }

    private void refreshSoundToggle(){
        soundToggle.setChecked(AppPreferences.getInstance().isMemoAlarmSound(alarmIndex));
    }

    private void updateTimeText() {
        String text = "";
        try {
            // H:mm gives an unpadded 24-hour hour, for example 7:05 or 19:05.
            SimpleDateFormat format = new SimpleDateFormat("H:mm");
            text = format.format(calendar.getTime());
        } catch (Exception e) {
            text = "";
        }
        timeText.setText(text);
    }

    private void bindTimeLayout() {
        View layout = dialogView.findViewById(R.id.LayoutTime);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.playClickSound();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // The final true selects 24-hour mode, which matches the H:mm label.
                TimePickerDialog d = new TimePickerDialog(
                        new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                activity.playClickSound();
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                updateTimeText();
                            }
                        },
                        hour, minute, true);
                d.show();
            }
        });
    }

    /**
     * If notifications are disabled, permission dialog 1 is shown; otherwise, if exact alarms
     * cannot be scheduled, dialog 2 is shown. In either refused case the alarm dialog stays closed
     * and callback is never called.
     */
    public void show(final Callback callback){

        if(!PermissionHelper.isNotificationEnabled(activity.getApplicationContext())){
            // NG
            PermissionHelper.showPermissionDialog(activity, 1);
        }else if(!PermissionHelper.canScheduleExactAlarms(activity)){
            // NG
            PermissionHelper.showPermissionDialog(activity, 2);
        }else{
            // OK
            refreshAlarmToggle();
            refreshSoundToggle();
            // calendar must be set before the labels are formatted and before the pickers read it.
            initCalendar();

            updateDateText();
            bindDateLayout();

            updateTimeText();
            bindTimeLayout();

            // Save button
            bindSaveButton(callback);

            // キャンセル button
            bindCancelButton(callback);

            dialog.setContent(dialogView);
            dialog.show();
        }
    }

    /**
     * onSaved receives whether the alarm toggle was on at the moment Save was pressed.
     */
    public interface Callback {
        void onSaved(boolean alarmConfigured);
        void onCancelled();
    }
}
