/*
 * A settings screen for a phone plan, persisted in the "default" SharedPreferences. It toggles
 * between contract mode, with monthly allowances, and prepaid mode, with per-unit tariffs shown as
 * currency. onCreate binds the views, reads stored choices into fields, groups views into arrays,
 * and calls the update methods that render labels, visibility, radios and colours from those
 * fields. Package-visible methods such as onContractSwitched, onInboundToggled and
 * showAllowanceDialog each apply one change, store it and re-render. Currency formatting uses the
 * static currencyLocale, so loadCurrency must run before any amount is formatted. Writes raise the
 * static prefsChanged flag.
 */
package com.veltalix.raltatia.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;
import com.veltalix.raltatia.customwidgets.CustSwitchView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PlanSettings extends AppCompatActivity {	

	Button dataButton;
	Button minuteButton;
	Button smsButton;
	
	/**
	 * True means prepaid/tariff mode and false means contract/allowance mode; onCreate loads it
	 * from "prepaid_not_contract".
	 */
	boolean prepaid = false;
	/**
	 * The initial true is replaced in onCreate by the stored value, whose default there is false.
	 */
	boolean inboundAndOutbound = true;
	boolean bonusOn = false;
	
	CustSwitchView bonusSwitch;
	CustSwitchView contractSwitch;
	CustCalendarLayout calendar;
	CustRadioButton incInboundRadio;
	CustRadioButton outboundOnlyRadio;
	CustRadioButton incInboundTariffRadio;
	CustRadioButton outboundOnlyTariffRadio;

	SharedPreferences prefs;
	
	private TextView billingDateText;
	private TextView topUpText;
	private TextView topDownText;
	private TextView bonusText;	
	private TextView minBonusUnitText;
	private TextView smsBonusUnitText;
	private TextView smsBonusTitleText;
	private TextView dataBonusTitleText;
	private TextView minBonusTitleText;
	private TextView allowancesText;
	private TextView planTypeText;
	private TextView planTypeTariffText;
	private EditText creditEdit;
	private Button refreshButton;
	
	EditText topUpEdit;
	private EditText dataBonusEdit;
	private EditText minBonusEdit;
	private EditText smsBonusEdit;
	Spinner dataUnitSpinner;
	private Spinner valueSpinner;

	private View billingLine;
	private View topUpLine;
	private View planTypeUnderliner;
	private View planTypeTariffUnderliner;
		
	private Context context;

	/**
	 * These three flags are refreshed only by the contract branch of updateAllowanceLabels.
	 */
	private boolean unlimitedData;
	private boolean unlimitedSms;
	boolean unlimitedMinutes;
	
	/**
	 * Mirrors the "plan_on" preference, whose default is true, and is flipped by the options menu.
	 */
	private boolean planOn;
	
	private TextView[] labelViews;
	private EditText[] editViews;
	
	/**
	 * A static cache built once per process by getCurrencies and shared by every instance of this
	 * screen.
	 */
	private static List<CurrencyEntry> currencies = null;
	
	/**
	 * Re-reads "plan_on" each time so the title follows the stored value. While the plan is on it
	 * shows monitor_off, naming the action the item would take.
	 */
	private void updateMonitorTitle(MenuItem item){
		Resources resources = Main.appResources;
		planOn = context.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("plan_on", true);
		item.setTitle(resources.getString(planOn ? R.string.monitor_off : R.string.monitor_on));		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);    	        		
		getMenuInflater().inflate(R.menu.plan_menu, menu);		
		// Treats the first item of plan_menu as the monitor toggle.
		MenuItem item = menu.getItem(0);
		updateMonitorTitle(item);
	
		return true;
	}
			
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {			
		// Up/home returns to Main with CLEAR_TOP, so an existing Main is brought forward instead
		// of a new one being stacked. Every other item is handled as the monitor toggle.
		switch(item.getItemId()){
		case android.R.id.home:
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		default:			
			// Flips the in-memory value last set by updateMonitorTitle, stores it, then refreshes
			// the title from the stored key; the toggle path returns false.
			planOn = !planOn;
			SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("plan_on", planOn); 
			editor.commit();	
			updateMonitorTitle(item);
			break;
		}	
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any later step in onCreate reads prefs.
		prefs = getSharedPreferences("default", Context.MODE_PRIVATE);	
		// Kept for the menu methods, which read preferences through this field.
		context = this;
		setContentView(R.layout.plan_settings);
		// The plan's minutes and messages are counted from the call log and the message store.
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS }, 0);
						
		Button b = new Button(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("MyPlan");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		contractSwitch = (CustSwitchView) findViewById(R.id.contract_switch);
		calendar = (CustCalendarLayout) findViewById(R.id.cal);
		billingDateText = (TextView) findViewById(R.id.billing_date);
		topUpText = (TextView) findViewById(R.id.top_up);
		topDownText = (TextView) findViewById(R.id.topd);	
		bonusText = (TextView) findViewById(R.id.bonus);	
		minBonusUnitText = (TextView) findViewById(R.id.bon_min_unit);
		smsBonusUnitText = (TextView) findViewById(R.id.bon_sms_unit);
		smsBonusTitleText = (TextView) findViewById(R.id.sms_bon_ttl);
		dataBonusTitleText = (TextView) findViewById(R.id.data_bon_ttl);
		minBonusTitleText = (TextView) findViewById(R.id.min_bon_ttl);
		allowancesText = (TextView) findViewById(R.id.allowances);
		planTypeText = (TextView) findViewById(R.id.plan_type);
		planTypeTariffText = (TextView) findViewById(R.id.plan_type_tariff);
		bonusSwitch = (CustSwitchView) findViewById(R.id.bonus_switch);
		allowancesText = (TextView) findViewById(R.id.allowances);
		topUpEdit = (EditText) findViewById(R.id.top_up_val);
		smsBonusEdit = (EditText) findViewById(R.id.bonus_sms_ed);
		minBonusEdit = (EditText) findViewById(R.id.bon_min_ed);
		dataBonusEdit = (EditText) findViewById(R.id.bon_data_ed);		
		creditEdit = (EditText) findViewById(R.id.curr_credit);
		refreshButton = (Button) findViewById(R.id.refresh);	
		topUpLine = findViewById(R.id.top_up_line);
		billingLine = findViewById(R.id.billing_line);
		planTypeUnderliner = findViewById(R.id.plan_type_underliner);
		planTypeTariffUnderliner = findViewById(R.id.plan_type_underliner_tariff);
		valueSpinner = (Spinner) findViewById(R.id.val_in_spinner);		
		dataUnitSpinner = (Spinner) findViewById(R.id.bon_data_unit);
		
		incInboundRadio = (CustRadioButton) findViewById(R.id.inc_inbound);
		outboundOnlyRadio = (CustRadioButton) findViewById(R.id.outbound_only);
		incInboundTariffRadio = (CustRadioButton) findViewById(R.id.inc_inbound_tariff);
		outboundOnlyTariffRadio = (CustRadioButton) findViewById(R.id.outbound_only_tariff);
		
		// Both radio pairs get the same value so the contract and tariff sections agree; exactly
		// one radio in each pair is checked.
		inboundAndOutbound = prefs.getBoolean("inbound_and_outbound", false);
		incInboundRadio.setChecked(inboundAndOutbound);
		incInboundTariffRadio.setChecked(inboundAndOutbound);
		outboundOnlyRadio.setChecked(!inboundAndOutbound);
		outboundOnlyTariffRadio.setChecked(!inboundAndOutbound);
	
		dataButton = (Button) findViewById(R.id.data_ed);
		minuteButton = (Button) findViewById(R.id.minute_ed);
		smsButton = (Button) findViewById(R.id.sms_ed);	
	
		refreshButton.setOnClickListener(new RefreshClickListener(this));			
		dataButton.setOnClickListener(new DataEditClickListener(this));
		minuteButton.setOnClickListener(new MinuteEditClickListener(this));
		smsButton.setOnClickListener(new SmsEditClickListener(this));
		
		prepaid = prefs.getBoolean("prepaid_not_contract", false);
		// The switch reads "on" for contract, so its state is the inverse of prepaid.
		contractSwitch.setState(!prepaid);		
		
		//initialise arrays of views to easily group the UI effect of different plan selection
		allowanceViews = new Object[]{calendar, 	
				billingDateText, 
				billingLine, 
				planTypeText, 
				planTypeUnderliner,
				incInboundRadio,
				outboundOnlyRadio};
		
		// Shown only in prepaid mode. updateVisibility casts every entry to View, so each element
		// must be a View.
		tariffViews = new Object[]{topUpText,
				topUpLine,
				refreshButton, 
				topDownText, 
				topUpEdit,
				minBonusUnitText,
				smsBonusUnitText, 
				topDownText, 
				smsBonusEdit,
				minBonusEdit, 
				dataBonusEdit,
				valueSpinner,
				dataUnitSpinner,
				bonusText,
				minBonusTitleText, 
				dataBonusTitleText,
				smsBonusTitleText,
				bonusSwitch,
				planTypeTariffText,
				planTypeTariffUnderliner,
				incInboundTariffRadio,
				outboundOnlyTariffRadio,
				creditEdit,
				};
		
		// Day 31 is the default billing date when none is stored.
		calendar.setBillingDate(prefs.getInt("billing_date", 31));
		calendar.setChangeListener(new CalendarChangeListener(this));
				
		// The bonus labels greyed together by updateColors.
		labelViews = new TextView[] {
				minBonusTitleText,
				dataBonusTitleText,
				smsBonusTitleText,
				smsBonusUnitText, 
				minBonusUnitText,
				bonusText};
		
		// The bonus inputs that updateColors enables or disables together.
		editViews = new EditText[]{
				minBonusEdit,
				dataBonusEdit,
				smsBonusEdit};
									
		// Loads currencyLocale before updateAllowanceLabels, which formats tariffs with it in
		// prepaid mode.
		loadCurrency(this);
		
		updateAllowanceLabels();
		updateVisibility();		
		updateRadios();
				
		updateColors();
		
		setupUnitSpinner(dataUnitSpinner, "bon_data_unit");
		
		setupCurrencySpinner(valueSpinner);
			
		valueSpinner.setOnItemSelectedListener(new ValueSpinnerListener(this));
		dataUnitSpinner.setOnItemSelectedListener(new DataUnitSpinnerListener(this));
		
		bonusOn = prefs.getBoolean("bonus_on", false);		
		bonusSwitch.setState(bonusOn);
		bonusSwitch.setTouchListener(new BonusSwitchListener(this));		
		
		contractSwitch.setTouchListener(new ContractSwitchListener(this));
		
		RadioClickListener radioClickListener = new RadioClickListener(this);
		
		incInboundRadio.setOnClickListener(radioClickListener);
		outboundOnlyRadio.setOnClickListener(radioClickListener);
		incInboundTariffRadio.setOnClickListener(radioClickListener);
		outboundOnlyTariffRadio.setOnClickListener(radioClickListener);		
		
		// Runs after updateVisibility, so the bonus fields and credit edit stay hidden even though
		// prepaid mode lists them among the tariff views.
		hideBonusFields();
	}
	
	/**
	 * Offers MB at index 0 and GB at index 1. A stored unit that equals MB ignoring case selects
	 * 0; any other stored text selects GB. With nothing stored, the default MB selects 0. The
	 * listener gets the pref key so it can store the choice under the same key.
	 */
	private void setupUnitSpinner(Spinner spinner, String pref){
		
		String unit = prefs.getString(pref, Main.appResources.getString(R.string.mb));
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item_dark_text);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataAdapter.add(""+Main.appResources.getString(R.string.mb));
		dataAdapter.add(""+Main.appResources.getString(R.string.gb));

		spinner.setAdapter(dataAdapter);

		if (unit.equalsIgnoreCase(""+Main.appResources.getString(R.string.mb))) {
			spinner.setSelection(0);
		} else {
			spinner.setSelection(1);
		}
		
		spinner.setOnItemSelectedListener(new UnitSpinnerListener(this, pref, spinner));
	}

	/**
	 * In prepaid mode, each button shows a float tariff, default 10.0, formatted in
	 * currencyLocale; for example, 10.0 with a US locale shows "$10.00". In contract mode, each
	 * button shows an int allowance, with defaults of 100 for data and calls and 500 for SMS, or
	 * the unlimited string when that flag is set.
	 */
	final void updateAllowanceLabels() {
		prefs = getSharedPreferences("default", Context.MODE_PRIVATE);		
		if(prepaid){
			dataButton.setText("" + NumberFormat.getCurrencyInstance(currencyLocale).format(prefs.getFloat("data_tariff", 10.0f)));
			minuteButton.setText("" + NumberFormat.getCurrencyInstance(currencyLocale).format(prefs.getFloat("call_tariff", 10.0f)));
			smsButton.setText("" + NumberFormat.getCurrencyInstance(currencyLocale).format(prefs.getFloat("sms_tariff", 10.0f)));
		} else {
			unlimitedMinutes = prefs.getBoolean("unltd_mins", false);
			unlimitedSms = prefs.getBoolean("unltd_sms", false);
			unlimitedData = prefs.getBoolean("unltd_data", false);			
			if(unlimitedData){		
				dataButton.setText(R.string.unltd);
			} else {
				dataButton.setText("" + prefs.getInt("data_allowance", 100));			
			}									
			if(unlimitedMinutes){
				minuteButton.setText(R.string.unltd);
			} else {
				minuteButton.setText("" + prefs.getInt("call_allowance", 100));
			}					
			if(unlimitedSms){
				smsButton.setText(R.string.unltd);
			} else {
				smsButton.setText("" + prefs.getInt("sms_allowance", 500));
			}
					
		}
	}		
		
	/**
	 * Commits synchronously and marks prefsChanged so other screens can tell that settings moved.
	 */
	private void saveBoolean(String key, boolean b){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, b);		
		editor.commit();  	
		prefsChanged = true;
	}		
				
	private Object[] allowanceViews;
	private Object[] tariffViews;
	
	@Override
	public void onPause(){
		super.onPause();		
		String[] allowances = new String[]{"call_allowance", "sms_allowance", "data_allowance"};
		String[] tariffs = new String[]{"call_tariff", "sms_tariff", "data_tariff"};
		String[] units = new String[]{"allowance_data_unit", "tariff_data_unit"};
		
		prefs.edit().commit();  
		prefsChanged = true;
	}
		
	/**
	 * Unlimited clears the value and disables editing. Prepaid reads a float and shows it as
	 * currency. A contract plan reads an int. Defaults match updateAllowanceLabels, and the button
	 * mirrors the edit text.
	 */
	final void updateAllowanceField(boolean unlimited,
			EditText allowanceEdit,
			TextView rhsLabel,
			TextView unitLabel, String pref, Button b) {
		if(unlimited){
			allowanceEdit.setText("");
			b.setText(Main.appResources.getString(R.string.unltd));
		} else if(prepaid){
			float f = getSharedPreferences("default", Context.MODE_PRIVATE).getFloat(pref, 10.0f);
			allowanceEdit.setText(NumberFormat.getCurrencyInstance(currencyLocale).format(f));
			b.setText("" + allowanceEdit.getText().toString());			
		} else {
			int allowance = getSharedPreferences("default", Context.MODE_PRIVATE).getInt(pref, "sms_allowance".equals(pref) ? 500 : 100);
			b.setText("" + allowance);
			allowanceEdit.setText("" + allowance);			
		}		
		// The hint is cleared only for unlimited; otherwise the layout's hint stays.
		if(unlimited){
			allowanceEdit.setHint("");
		}
		allowanceEdit.setClickable(!unlimited);
		allowanceEdit.setFocusable(!unlimited);
		allowanceEdit.setFocusableInTouchMode(!unlimited);
		allowanceEdit.setCursorVisible(!unlimited);
		// Greys both labels while unlimited; showAllowanceDialog passes unitsText and monthlyText
		// here.
		rhsLabel.setTextColor(unlimited ? Main.appResources.getColor(R.color.osm_grey) : Color.BLACK);
		unitLabel.setTextColor(unlimited ? Main.appResources.getColor(R.color.osm_grey) : Color.BLACK);		
	}
	
	// strips everything but digits and shows the value as an amount in cents
	static String formatCurrencyInput(String input, TextView view) {
		// Digits only, read as cents: "12.34" becomes "1234", then 1234 / 100 = 12.34, which
		// formats as "$12.34" in a US locale. Input with no digits leaves the view unchanged and
		// returns an empty string.
		String result = input.replaceAll("[^0-9]", "");
		if(!result.equals("")){
			double value = Double.parseDouble(result);
			result = NumberFormat.getCurrencyInstance(currencyLocale).format(value / 100.0);
			view.setText(result);
		}
		return result;
	}
	
	// shows the dialog for editing the allowance or tariff of the given kind (sms, minutes or data)
	void showAllowanceDialog(int labelRes, Button button) {
		AlertPopup dialog = new AlertPopup(this);
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.edit_allowances, null);
		Spinner unitSpinner = (Spinner) layout.findViewById(R.id.unit_spinner);
		EditText allowanceEdit = (EditText) layout.findViewById(R.id.edit);
		TextView unlimitedText = (TextView) layout.findViewById(R.id.unltd_text);
		TextView monthlyText = (TextView) layout.findViewById(R.id.monthly_allowance);
		// Contract mode shows "monthly"; prepaid mode replaces every % in cost_of with the label,
		// such as minutes.
		if(!prepaid){
			monthlyText.setText(R.string.monthly);
		} else {
			monthlyText.setText(Main.appResources.getString(R.string.cost_of)
					.replaceAll("%", Main.appResources.getString(labelRes)));
		}
		unlimitedText.setText(Main.appResources.getString(R.string.my_x_is_unlimited) + " " + Main.appResources.getString(labelRes));
		TextView unitsText = (TextView) layout.findViewById(R.id.units);
		// Any label other than minutes or SMS is treated as data and gets the MB/GB spinner,
		// stored under "allowance_data_unit".
		if(labelRes != R.string.minutes && labelRes != R.string.sms){
			unitSpinner.setVisibility(View.VISIBLE);
			unitsText.setVisibility(View.INVISIBLE);
			setupUnitSpinner(unitSpinner, "allowance_data_unit");
		} else {
			unitsText.setText(labelRes);
			unitSpinner.setVisibility(View.INVISIBLE);
			unitsText.setVisibility(View.VISIBLE);
		}
		CustSwitchView unlimitedSwitch = (CustSwitchView) layout.findViewById(R.id.unltd_switch);
		View[] unlimitedViews = new View[]{unlimitedText, unlimitedSwitch};
		// Prepaid plans have no unlimited option, so the switch and its text are hidden.
		for(View v : unlimitedViews){
			v.setVisibility(prepaid ? View.INVISIBLE : View.VISIBLE);
		}
		String unlimitedKey;
		String valueKey;
		// Maps the label to its unlimited-flag key and to its value key, which is a tariff key
		// when prepaid and an allowance key otherwise.
		switch(labelRes){
		case R.string.sms:
			unlimitedKey = "unltd_sms";
			valueKey = prepaid ? "sms_tariff" : "sms_allowance";
			break;
		case R.string.minutes:
			unlimitedKey = "unltd_mins";
			valueKey = prepaid ? "call_tariff" : "call_allowance";
			break;
		case R.string.data:
			unlimitedKey = "unltd_data";
			valueKey = prepaid ? "data_tariff" : "data_allowance";
			break;
		default:
			unlimitedKey = "";
			valueKey = "";
			break;
		}
		// In prepaid mode this is always false, whatever flag is stored.
		boolean unlimited = !prepaid && getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean(unlimitedKey, false);
		unlimitedSwitch.setState(unlimited);
		updateAllowanceField(unlimited, allowanceEdit, unitsText, monthlyText, valueKey, button);
		// Only prepaid amounts get the currency-formatting watcher; contract allowances stay plain
		// integers.
		if(prepaid){
			allowanceEdit.addTextChangedListener(new CurrencyTextWatcher(this, allowanceEdit));
		}
		unlimitedSwitch.setTouchListener(new UnlimitedSwitchListener(this, unlimitedSwitch, unlimitedKey,
				allowanceEdit, unitsText, monthlyText, valueKey, button));
		((Button) layout.findViewById(R.id.ok))
				.setOnClickListener(new AllowanceOkListener(this, allowanceEdit, valueKey, button, dialog));
		dialog.configure(true, 0, labelRes, true, null, layout, 0, null, 0, null, 0, null);
		dialog.show();
	}
	
	/**
	 * Prepaid shows the tariff views and hides the allowance views; contract does the reverse. The
	 * heading text switches to match.
	 */
	final void updateVisibility(){
		for(Object o : allowanceViews){
			((View)o).setVisibility(prepaid? View.INVISIBLE : View.VISIBLE);
		}
		for(Object o : tariffViews){
			((View)o).setVisibility(prepaid? View.VISIBLE : View.INVISIBLE);
		}		
		allowancesText.setText(prepaid ? R.string.tariff : R.string.allowances);
	}
	
	/**
	 * Reads the new mode from the switch, re-renders the buttons, stores the mode, then redraws.
	 * hideBonusFields must follow updateVisibility so the bonus fields stay hidden.
	 */
	void onContractSwitched() {
		prepaid = !contractSwitch.getState();
		updateAllowanceLabels();
		saveBoolean("prepaid_not_contract", prepaid);
		updateVisibility();
		hideBonusFields();
	}
	
	/**
	 * Hides every bonus view and the credit edit. Both callers run this after updateVisibility,
	 * which would otherwise show them in prepaid mode.
	 */
	final void hideBonusFields() {
		View[] views = new View[]{
				minBonusUnitText,
				smsBonusUnitText,
				smsBonusEdit,
				minBonusEdit,
				dataBonusEdit,
				dataUnitSpinner,
				bonusText,
				minBonusTitleText, 
				dataBonusTitleText,
				smsBonusTitleText,
				bonusSwitch,
				creditEdit
		};
				
		for(View v : views){			
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * When bonusOn is set, the bonus labels and inputs are black and editable. Otherwise they are
	 * light grey, and the inputs can't be clicked, focused or show a cursor.
	 */
	final void updateColors(){
		for(TextView t : labelViews){
			t.setTextColor(Main.appResources.getColor(bonusOn ? R.color.black : R.color.osm_lightgrey));
		}
		
		for(EditText t : editViews){
			t.setClickable(bonusOn);
			t.setFocusable(bonusOn);
			t.setFocusableInTouchMode(bonusOn);
			t.setCursorVisible(bonusOn);
			t.setTextColor(Main.appResources.getColor(bonusOn ? R.color.black : R.color.osm_lightgrey));
		}		
	}
	
	// one entry per distinct currency among the available locales
	final List<CurrencyEntry> getCurrencies() {
		
        // Built once; later calls only re-sort the cached list. Currency.getInstance throws for
        // locales without a country or currency, and those are skipped. The first locale seen for
        // each currency is the one kept.
        if (currencies == null) {
            currencies = new ArrayList<CurrencyEntry>();
            List<Currency> ref = new ArrayList<Currency>();
            Locale[] locales = Locale.getAvailableLocales();
            for (Locale locale : locales) {
                try {
                    Currency currency = Currency.getInstance(locale);
                    if (!ref.contains(currency)) {
                        ref.add(currency);
                        CurrencyEntry entry = new CurrencyEntry(this, currency, locale);
                        currencies.add(entry);
                    }
                } catch (Exception e) {
                }
            }
        }
        
        // Sorts by CurrencyEntry's natural ordering; setupCurrencySpinner and findCurrencyIndex
        // both depend on this order.
        Collections.sort(currencies);
        
        return currencies;
    }
	
	/**
	 * Static and shared; null until loadCurrency or getCurrencyLocale runs.
	 */
	static Locale currencyLocale = null;
	
    private static String currencyCode = ""; 
    /**
     * -1 means not yet computed; after the first lookup the index is cached for the process.
     */
    static int currencyIndex = -1; 
	
    private static void loadCurrency(Context context){
    	SharedPreferences p = context.getSharedPreferences("default", Context.MODE_PRIVATE);                   
        // Builds the locale from three stored parts, each defaulting to the device's default
        // locale. Currency.getInstance throws if the resulting locale has no country or no
        // currency.
        currencyLocale = new Locale(
                p.getString("currloclang", Locale.getDefault().getLanguage()),
                p.getString("currloccount", Locale.getDefault().getCountry()),
                p.getString("currlocvar", Locale.getDefault().getVariant()));  
        Currency currency = Currency.getInstance(currencyLocale);
        currencyCode = currency.getCurrencyCode();
    }
    
    /**
     * Loads lazily so callers outside this activity can format amounts before it has been created.
     */
    public static Locale getCurrencyLocale(Context context){
    	if(currencyLocale==null){
    		loadCurrency(context);    		
    	}
    	return currencyLocale;
    }
		
	private void setupCurrencySpinner(Spinner spinner) {

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item_dark_text);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
		for(CurrencyEntry ce : getCurrencies()){
			String symbol = ce.currency.getSymbol();
	        String code = ce.currency.getCurrencyCode();
	        // The code is appended only when it differs from the symbol: "$" with USD gives "$
	        // (USD)", while a symbol equal to its code is shown alone.
	        String displayName = code.equalsIgnoreCase(symbol) ? "" : " (" + code + ")";	        
			dataAdapter.add(symbol + displayName);								
		}	
		spinner.setAdapter(dataAdapter);
		
		// findCurrencyIndex reads the static list, so getCurrencies must already have filled it,
		// as the loop above does.
		spinner.setSelection(findCurrencyIndex());
	}
	
	private static int findCurrencyIndex(){
		if (currencyIndex == -1){
			for(CurrencyEntry ce : currencies){							
				// Incrementing before the comparison makes the first match 0-based; a match on the
				// third entry gives 2.
				currencyIndex++;
				if(ce.currency.getCurrencyCode().equals(currencyCode)){  					
					break;
				} 						
			}  			
		}
		return currencyIndex;
	}
	
	/**
	 * Flips the setting, stores it, and re-checks all four radios from the new value.
	 */
	void onInboundToggled() {
		inboundAndOutbound = !inboundAndOutbound;
		saveBoolean("inbound_and_outbound", inboundAndOutbound);
		updateRadios();
	}
	
	final void updateRadios() {		
		incInboundRadio.setChecked(inboundAndOutbound);
		outboundOnlyRadio.setChecked(!inboundAndOutbound);
		incInboundTariffRadio.setChecked(inboundAndOutbound);
		outboundOnlyTariffRadio.setChecked(!inboundAndOutbound);
	}
	
	/**
	 * Set by saveBoolean and onPause; nothing in this class resets it.
	 */
	public static boolean prefsChanged = false;
	
}
