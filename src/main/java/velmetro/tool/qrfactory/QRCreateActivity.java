/*
 * Lets the user pick a QR code type from a spinner, shows the input fragment for that type, and on
 * the generate button saves a new QRCode row built from that fragment before opening
 * QRDetailsActivity for the newest row. The spinner choice is stored in _currentFragmentType. The
 * Clear menu item and the generate button both branch on that string to reach the matching
 * fragment field. Both therefore depend on onItemSelected having run first. The keyboard is hidden
 * before the new row is read back and its id is passed on as "db_id".
 */
package velmetro.tool.qrfactory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;

import velmetro.tool.qrfactory.create.CalendarCreateFragment;
import velmetro.tool.qrfactory.create.ContactCreateFragment;
import velmetro.tool.qrfactory.create.EmailCreateFragment;
import velmetro.tool.qrfactory.create.GeoCreateFragment;
import velmetro.tool.qrfactory.create.PhoneCreateFragment;
import velmetro.tool.qrfactory.create.SmsCreateFragment;
import velmetro.tool.qrfactory.create.TextCreateFragment;
import velmetro.tool.qrfactory.create.UrlCreateFragment;
import velmetro.tool.qrfactory.create.WifiCreateFragment;
import velmetro.tool.qrfactory.model.QRCode;
import velmetro.tool.qrfactory.sqlite.SQLiteHelper;

public class QRCreateActivity extends SherlockFragmentActivity implements OnItemSelectedListener, OnClickListener
{
	private Spinner _spinner;
	
	/**
	 * There is one field per input type. Only the field named by _currentFragmentType is read. The
	 * others keep whatever instance they last got, or null if their type was never selected.
	 */
	private ContactCreateFragment _contactFragment;
	private CalendarCreateFragment _calendarFragment;
	private EmailCreateFragment _emailFragment;
	private PhoneCreateFragment _phoneFragment;
	private GeoCreateFragment _geoFragment;
	private SmsCreateFragment _smsFragment;
	private TextCreateFragment _textFragment;
	private UrlCreateFragment _urlFragment;
	private WifiCreateFragment _wifiFragment;
	
	private FragmentManager _fragMan;
	/**
	 * A new transaction is started for every selection, because a FragmentTransaction can be
	 * committed only once.
	 */
	private FragmentTransaction _ft;
	
	/**
	 * Holds one of the exact strings set in onItemSelected. The equals checks in
	 * onOptionsItemSelected and onClick must use the same spelling, or the branch is silently
	 * skipped.
	 */
	private String _currentFragmentType;
	
	private Button _genBtn;
	
	private InputMethodManager _imManager;
	private SQLiteHelper _sqlHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qrcreate);
		
		/** If there is action bar, specify the "Up navigation" */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_spinner = (Spinner) findViewById(R.id.activity_qrcreate_spinner);
		
        // The switch in onItemSelected maps positions 0 to 8 to types. The order of entries in
        // this array resource must match that mapping, or a label opens the wrong fragment.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.activity_qrcreate_spinner_type_array, R.layout.spinner_createchoose);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner.setAdapter(adapter);
        _spinner.setOnItemSelectedListener(this);
		
        _genBtn = (Button) findViewById(R.id.activity_qrcreate_btn_gen);
        _genBtn.setOnClickListener(this);
        
        _fragMan = getSupportFragmentManager();
        
        _imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The helper is used in onClick, first to insert the new row and then to read all rows
        // back.
        _sqlHelper = new SQLiteHelper(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item has no id. onOptionsItemSelected recognises it by its title, so the "Clear"
		// text must match there.
		menu.add("Clear").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up navigation only finishes this activity, which returns to whatever screen started it.
		if ( item.getItemId() == android.R.id.home )
		{
			// Go "up" to the parent activity
			finish();
		}
		else if( item.getTitle().toString().equals("Clear") )
		{
			// Clears the inputs of the fragment that is currently shown. A type string with no
			// matching branch leaves every field unchanged.
			if( _currentFragmentType.equals("Contact") )
			{
				_contactFragment.clearFields();
			}
			else if( _currentFragmentType.equals("Calendar") )
			{
				_calendarFragment.clearFields();
			}
			else if( _currentFragmentType.equals("Email") )
			{
				_emailFragment.clearFields();
			}
			else if( _currentFragmentType.equals("Phone") )
			{
				_phoneFragment.clearFields();
			}
			else if( _currentFragmentType.equals("Geo") )
			{
				_geoFragment.clearFields();
			}
			else if( _currentFragmentType.equals("SMS") )
			{
				_smsFragment.clearFields();
			}
			else if( _currentFragmentType.equals("Text") )
			{
				_textFragment.clearFields();
			}
			else if( _currentFragmentType.equals("URL") )
			{
				_urlFragment.clearFields();
			}
			else if( _currentFragmentType.equals("WIFI") )
			{
				_wifiFragment.clearFields();
			}
		}
		// Returns true for every item, including titles that match no branch.
		return true;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// Each selection builds a fresh fragment and replaces the container's content, so inputs
		// typed into the previous fragment are lost. Reselecting the same type also resets it.
		switch( pos )
		{
			case 0:
				_currentFragmentType = "Contact";
				
				_contactFragment = new ContactCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				// replace removes whatever fragment is in activity_qrcreate_frame_inputs before
				// adding the new one, so only one input form is present at a time.
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _contactFragment);
				_ft.commit();
				
				break;
			case 1:
				_currentFragmentType = "Calendar";
				
				_calendarFragment = new CalendarCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _calendarFragment);
				_ft.commit();
				
				break;
			case 2:
				_currentFragmentType = "Email";
				
				_emailFragment = new EmailCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _emailFragment);
				_ft.commit();
				
				break;
			case 3:
				_currentFragmentType = "Phone";
				
				_phoneFragment = new PhoneCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _phoneFragment);
				_ft.commit();
				
				break;
			case 4:
				_currentFragmentType = "Geo";
				
				_geoFragment = new GeoCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _geoFragment);
				_ft.commit();
				
				break;
			case 5:
				_currentFragmentType = "SMS";
				
				_smsFragment = new SmsCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _smsFragment);
				_ft.commit();
				
				break;
			case 6:
				_currentFragmentType = "Text";
				
				_textFragment = new TextCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _textFragment);
				_ft.commit();
				
				break;
			case 7:
				_currentFragmentType = "URL";
				
				_urlFragment = new UrlCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _urlFragment);
				_ft.commit();
				
				break;
			case 8:
				_currentFragmentType = "WIFI";
				
				_wifiFragment = new WifiCreateFragment();
				
				_ft = _fragMan.beginTransaction();
				
				_ft.replace(R.id.activity_qrcreate_frame_inputs, _wifiFragment);
				_ft.commit();
				
				break;
			// A position beyond 8 sets a string that none of the equals checks test for. Clear and
			// generate then change nothing for it.
			default:
				_currentFragmentType = "Crap";
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Another interface callback
	}

	@Override
	public void onClick(View v)
	{
		// Only the generate button is handled. Clicks from any other view fall through with no
		// effect.
		switch( v.getId() )
		{
			case R.id.activity_qrcreate_btn_gen:
				// Do something depending on the current selected fragment type
				if( _currentFragmentType.equals("Contact") )
				{
					// createRawFromFields is called before _rawFormat and createUrlFromRaw() are
					// read for the new row, and every branch below keeps that order.
					_contactFragment.createRawFromFields();
					
					// Apart from the fragment's raw text and URL, the row gets fixed placeholder
					// strings and the value 0. The details screen shows that title in its action
					// bar until it is edited.
					QRCode qrCode = new QRCode("CREATED", "No date", _contactFragment._rawFormat, "No content", "No title", _contactFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("Calendar") )
				{
					_calendarFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _calendarFragment._rawFormat, "No content", "No title", _calendarFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("Email") )
				{
					_emailFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _emailFragment._rawFormat, "No content", "No title", _emailFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("Phone") )
				{
					_phoneFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _phoneFragment._rawFormat, "No content", "No title", _phoneFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("Geo") )
				{
					_geoFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _geoFragment._rawFormat, "No content", "No title", _geoFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("SMS") )
				{
					_smsFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _smsFragment._rawFormat, "No content", "No title", _smsFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("Text") )
				{
					_textFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _textFragment._rawFormat, "No content", "No title", _textFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("URL") )
				{
					_urlFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _urlFragment._rawFormat, "No content", "No title", _urlFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				else if( _currentFragmentType.equals("WIFI") )
				{
					_wifiFragment.createRawFromFields();
					
					QRCode qrCode = new QRCode("CREATED", "No date", _wifiFragment._rawFormat, "No content", "No title", _wifiFragment.createUrlFromRaw(), 0, "No store loc");
					_sqlHelper.addQRCode(qrCode);
				}
				// getCurrentFocus() returns null when no view has focus. The exception that
				// follows is caught and printed so that opening the details screen still happens.
				try
				{
					_imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
				
				// After the reversal, index 0 is the last row returned by getAllQRCodes(), and its
				// id is taken as the new row. If the list is empty, get(0) throws
				// IndexOutOfBoundsException.
				ArrayList<QRCode> qrCodes = _sqlHelper.getAllQRCodes();
				Collections.reverse(qrCodes);
				
				Intent openDetails = new Intent(this, QRDetailsActivity.class);
				// QRDetailsActivity reads this extra with getInt("db_id"), so the key must stay
				// the same in both places.
				openDetails.putExtra("db_id", qrCodes.get(0).getId());
				startActivity(openDetails);
				
				break;
		}
	}
}
