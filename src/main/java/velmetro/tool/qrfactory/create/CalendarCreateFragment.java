package velmetro.tool.qrfactory.create;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import velmetro.tool.qrfactory.R;

/**
 * Builds a VEVENT text block from the title, location, date/time and description fields.
 */
public class CalendarCreateFragment extends BaseCreateFragment {

	private EditText _title, _location, _description;
	private CheckBox _allDayEvent;
	private Button _startDate, _startTime, _endDate, _endTime;
	private Boolean _isAllDay;
	private Spinner _timeZone;
	private TimeZone _timeZoneRec;
	/**
	 * The display formats and the QR formats differ. A start of 3:05 PM shows as "03:05 PM" but is
	 * encoded as "1505".
	 */
	private SimpleDateFormat _dateFormat, _timeFormat, _qrDateFormat, _qrTimeFormat;
	private Calendar _startCal, _endCal, _cal;
	private DialogFragment _startDateFrag, _startTimeFrag, _endDateFrag, _endTimeFrag;

	@Override
	public int returnLayoutId() {
		return R.layout.fragment_createcalendar;
	}

	@Override
	public View setLayout(View view) {
		_title = (EditText) view.findViewById(R.id.fragment_createcalendar_edittext_title);
		_location = (EditText) view.findViewById(R.id.fragment_createcalendar_edittext_loc);
		_allDayEvent = (CheckBox) view.findViewById(R.id.fragment_createcalendar_cb_allday);
		_startDate = (Button) view.findViewById(R.id.fragment_createcalendar_btn_startdate);
		_startTime = (Button) view.findViewById(R.id.fragment_createcalendar_btn_starttime);
		_endDate = (Button) view.findViewById(R.id.fragment_createcalendar_btn_enddate);
		_endTime = (Button) view.findViewById(R.id.fragment_createcalendar_btn_endtime);
		_timeZone = (Spinner) view.findViewById(R.id.fragment_createcalendar_spin_timezone);
		_description = (EditText) view.findViewById(R.id.fragment_createcalendar_edit_descr);
		
		_dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		_timeFormat = new SimpleDateFormat("hh:mm a");
		_qrDateFormat = new SimpleDateFormat("yyyyMMdd");
		_qrTimeFormat = new SimpleDateFormat("HHmm");
		// _cal is captured once, when the layout is built. clearFields resets to this moment, not
		// to the current time.
		_cal = Calendar.getInstance();
		// Start and end get their own clones, so picker edits never change _cal or each other.
		_startCal = (Calendar) _cal.clone();
		_endCal = (Calendar) _cal.clone();
		
		// initialize dates
		_startDate.setText(_dateFormat.format(_cal.getTime()));
		_startTime.setText(_timeFormat.format(_cal.getTime()));
		_endDate.setText(_dateFormat.format(_cal.getTime()));
		_endTime.setText(_timeFormat.format(_cal.getTime()));
		
		_isAllDay = false;
		_allDayEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if(isChecked) {
	            	_startTime.setVisibility(View.INVISIBLE); // INVISIBLE to preserve location
	            	_endTime.setVisibility(View.INVISIBLE);
	            	_isAllDay = true;
	            } else {
	            	_startTime.setVisibility(View.VISIBLE);
	            	_endTime.setVisibility(View.VISIBLE);
	            	_isAllDay = false;
	            }
	        }
	    });
		
		_startDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new picker fragment is shown on each click, tagged by which field it edits.
				_startDateFrag = new StartDatePickerFragment();
				_startDateFrag.show(getFragmentManager(), "startDatePicker");
			}
		});
		
		_startTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_startTimeFrag= new StartTimePickerFragment();
				_startTimeFrag.show(getFragmentManager(), "startTimePicker");
			}
		});
		
		_endDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_endDateFrag = new EndDatePickerFragment();
				_endDateFrag.show(getFragmentManager(), "endDatePicker");
			}
		});
		
		_endTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_endTimeFrag = new EndTimePickerFragment();
				_endTimeFrag.show(getFragmentManager(), "endTimePicker");
			}
		});
		
		return view;
	}

	
	@Override
	public void createRawFromFields() {
		String summary = "SUMMARY:" + _title.getText().toString() + "\n";
		// The layout is yyyyMMdd, then "T", then HHmm, then fixed "00" seconds. No "Z": the time
		// is the local wall-clock time that was picked. For example, 15:05 gives "...T150500".
		String dtStart = "DTSTART:" + _qrDateFormat.format(_startCal.getTime()) + "T" + _qrTimeFormat.format(_startCal.getTime()) + "00\n";
		String dtEnd = "DTEND:" + _qrDateFormat.format(_endCal.getTime()) + "T" + _qrTimeFormat.format(_endCal.getTime()) + "00\n";
		if (_isAllDay) {
			// Dates only; a date DTEND is the day after the last day of the event.
			Calendar dayAfterEnd = (Calendar) _endCal.clone();
			dayAfterEnd.add(Calendar.DATE, 1);
			dtStart = "DTSTART;VALUE=DATE:" + _qrDateFormat.format(_startCal.getTime()) + "\n";
			dtEnd = "DTEND;VALUE=DATE:" + _qrDateFormat.format(dayAfterEnd.getTime()) + "\n";
		}
		String location = "LOCATION:" + _location.getText().toString() + "\n";
		String description = "DESCRIPTION:" + _description.getText().toString() + "\n";
		
		// Each property line ends in "\n", but END:VEVENT has no trailing newline. Empty fields
		// still emit their property with an empty value.
		_rawFormat = "BEGIN:VEVENT\n" + summary + dtStart + dtEnd + location + description + "END:VEVENT";
	}

	@Override
	public void clearFields() {
		_title.setText("");
		_location.setText("");
		_allDayEvent.setChecked(false);
		// Cloning again keeps later picker edits from changing _cal.
		_startCal = (Calendar) _cal.clone();
		_endCal = (Calendar) _cal.clone();
		_startDate.setText(_dateFormat.format(_cal.getTime()));
		_startTime.setText(_timeFormat.format(_cal.getTime()));
		_endDate.setText(_dateFormat.format(_cal.getTime()));
		_endTime.setText(_timeFormat.format(_cal.getTime()));
		_description.setText("");
	}
	
	/**
	 * The form the pickers write into: the calendar fragment that the create screen shows, also
	 * when a restart has made it and the picker anew.
	 */
	private static CalendarCreateFragment shownForm(DialogFragment picker) {
		return (CalendarCreateFragment) picker.getFragmentManager().findFragmentById(R.id.activity_qrcreate_frame_inputs);
	}
	
	/**
	 * Static, so that the system can make them again after a restart; they write into the form
	 * that shownForm finds. Each picker opens on today's date, not on the date already chosen.
	 */
	public static class StartDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        // Do something with the date chosen by the user
	    	CalendarCreateFragment f = shownForm(this);
	    	f._startCal.set(year, month, day);
	    	f._startDate.setText(f._dateFormat.format(f._startCal.getTime()));
	    }
	}
	
	public static class StartTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current time as the default values for the picker
	        final Calendar cal = Calendar.getInstance();
	        int hour = cal.get(Calendar.HOUR_OF_DAY);
	        int minute = cal.get(Calendar.MINUTE);

	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute, false);
	    }

	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        // Do something with the time chosen by the user
	    	CalendarCreateFragment f = shownForm(this);
	    	f._startCal.set(f._startCal.get(Calendar.YEAR), f._startCal.get(Calendar.MONTH), f._startCal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
	    	f._startTime.setText(f._timeFormat.format(f._startCal.getTime()));
	    	
	    }
	}

	
	public static class EndDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	    
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        // Do something with the date chosen by the user
	    	CalendarCreateFragment f = shownForm(this);
	    	f._endCal.set(year, month, day);
	    	f._endDate.setText(f._dateFormat.format(f._endCal.getTime()));
	    }
	}
	
	public static class EndTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current time as the default values for the picker
	        final Calendar cal = Calendar.getInstance();
	        int hour = cal.get(Calendar.HOUR_OF_DAY);
	        int minute = cal.get(Calendar.MINUTE);

	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute, false);
	    }

	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        // Do something with the time chosen by the user
	    	CalendarCreateFragment f = shownForm(this);
	    	f._endCal.set(f._endCal.get(Calendar.YEAR), f._endCal.get(Calendar.MONTH), f._endCal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
	    	f._endTime.setText(f._timeFormat.format(f._endCal.getTime()));
	    	
	    }
	}
}
