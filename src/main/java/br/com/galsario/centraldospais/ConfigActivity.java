/*
 * Lets the user switch notifications on or off and pick an entry from a timer list, storing both
 * in the "GalsarioMobile" preferences and restoring them when the screen opens. onCreate reads the
 * stored flag and position, applies them to the widgets, and only then attaches the listeners, so
 * restoring the saved state neither shows a toast nor writes anything. The spinner position is
 * kept in MINUTOS, which startAlarm turns into the interval of a repeating alarm that broadcasts
 * to AlarmReceiver, and cancelAlarm removes that alarm. The back button opens FilhosActivity and
 * closes this screen.
 */
package br.com.galsario.centraldospais;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Settings screen. The notification flag and the spinner position are kept in the
 * "GalsarioMobile" preferences, and every change is committed as soon as it is made.
 */
public class ConfigActivity extends Activity {
	private Button bt_config_voltar;
	private CheckBox checkBox;
	private String intervalo;
	private String myItem;
	private boolean CHECKED_STATE;
	private static final String KEY_INTERVALO = "0";
	private SharedPreferences preferences;
	/**
	 * Holds the spinner position, not a value read from the timer list; startAlarm treats it as a
	 * number of minutes.
	 */
	private int MINUTOS;
	private Spinner spinner;
	private SharedPreferences.Editor editor;
	private AlarmManager manager;
	private PendingIntent pendingIntent;
	private String[] tempos;
	private static Utils utils;
	
    private int myPosition = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_config);
		
		preferences = getApplicationContext()
                .getSharedPreferences("GalsarioMobile", MODE_PRIVATE);
        editor = preferences.edit();
        // Both reads fall back to a default when nothing is stored yet: notifications on, and
        // position 1, the second entry of the timer list.
        CHECKED_STATE = preferences.getBoolean("ReceberNotifica", true);
        MINUTOS = preferences.getInt("IntervaloMinutos", 1);       

        
        checkBox = (CheckBox) findViewById(R.id.chkNotifica);
        // This runs before the listener is attached, so setting the saved state fires no toast and
        // no commit.
        checkBox.setChecked(CHECKED_STATE);
        
        tempos = getResources().getStringArray(R.array.timer_list);
        
        spinner = (Spinner) findViewById(R.id.spin_timer);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tempos);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // The stored index is used directly, so it depends on the timer_list array keeping the
        // same order between runs.
        spinner.setSelection(MINUTOS);
        
        Intent alarmReceiverIntent = new Intent(this, AlarmReceiver.class);
        // Uses request code 0 and no flags; cancelAlarm builds an equal PendingIntent from the
        // same receiver class and code, so the system matches it to the alarm set in startAlarm.
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmReceiverIntent, 0);
        
        checkBox
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                editor.putBoolean("ReceberNotifica", isChecked);
                editor.commit();
                // The value is read back after the synchronous commit, so the toast reports what
                // was actually stored.
                CHECKED_STATE = preferences.getBoolean("ReceberNotifica", true);
                if (CHECKED_STATE) {
                    Toast toast = Toast.makeText(ConfigActivity.this,
                            "Notificações ligadas.", Toast.LENGTH_SHORT);
                    toast.show(); 
                } else {
                	 Toast toast = Toast.makeText(ConfigActivity.this,
                             "Notificações desligadas.", Toast.LENGTH_SHORT);
                     toast.show();                  
                }
            }
        });
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 // Only the position is stored; nothing maps it to the text of the chosen entry.
				 editor.putInt("IntervaloMinutos", position);
				 MINUTOS = position;
				 editor.commit();
			}
		});
		
		bt_config_voltar = (Button) findViewById(R.id.btn_config_voltar);		
		bt_config_voltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					voltar();
				} catch (Exception e) {
					Toast.makeText(ConfigActivity.this, "Erro:" + e, Toast.LENGTH_LONG).show();
				}
			}
		});
        
	}	
	
	public void voltar(){
		
		Intent intent = new Intent();
		intent.setClass(ConfigActivity.this, FilhosActivity.class);
		startActivity(intent);
		// Finishing keeps this screen off the back stack, so going back from FilhosActivity does
		// not return here.
		ConfigActivity.this.finish();
		
	}
	
	public void startAlarm(View view) {
		
		manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The position is read as minutes and converted to milliseconds, e.g. position 2 gives 2 *
		// 60 * 1000 = 120000 ms between broadcasts.
		int interval = MINUTOS * 60 * 1000;
		// RTC_WAKEUP with the current time as the first trigger fires the first broadcast at once
		// and wakes the device for each repeat; the stored notification flag is not checked here.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),interval, pendingIntent);
		Toast.makeText(this, "Notificações ligadas.",
				Toast.LENGTH_SHORT).show();
	}
	
	public void cancelAlarm(View view) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancels only alarms whose PendingIntent matches the one built here; the View argument is
		// not used.
		manager.cancel(pendingIntent);
		Toast.makeText(this, "Notificações desligadas.",
				Toast.LENGTH_SHORT).show();
		
	}
	
}
