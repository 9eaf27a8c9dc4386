package com.dorvatec.footballfan.country;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the chosen country's dial code, e.g. "GB +44", and, while the picker is enabled, lets a
 * tap choose another country from a list. The default country, set by its two-letter name code,
 * becomes the choice once applyDefaultCountry is called.
 */
public class CountryCodePicker extends TextView {

    /** Name code, dial code and name of each country, by name. */
    private static final String[][] COUNTRIES = {
            {"af", "93", "Afghanistan"}, {"al", "355", "Albania"}, {"dz", "213", "Algeria"},
            {"ad", "376", "Andorra"}, {"ao", "244", "Angola"}, {"ag", "1", "Antigua and Barbuda"},
            {"ar", "54", "Argentina"}, {"am", "374", "Armenia"}, {"au", "61", "Australia"},
            {"at", "43", "Austria"}, {"az", "994", "Azerbaijan"}, {"bs", "1", "Bahamas"},
            {"bh", "973", "Bahrain"}, {"bd", "880", "Bangladesh"}, {"bb", "1", "Barbados"},
            {"by", "375", "Belarus"}, {"be", "32", "Belgium"}, {"bz", "501", "Belize"},
            {"bj", "229", "Benin"}, {"bt", "975", "Bhutan"}, {"bo", "591", "Bolivia"},
            {"ba", "387", "Bosnia and Herzegovina"}, {"bw", "267", "Botswana"}, {"br", "55", "Brazil"},
            {"bn", "673", "Brunei"}, {"bg", "359", "Bulgaria"}, {"bf", "226", "Burkina Faso"},
            {"bi", "257", "Burundi"}, {"kh", "855", "Cambodia"}, {"cm", "237", "Cameroon"},
            {"ca", "1", "Canada"}, {"cv", "238", "Cape Verde"}, {"cf", "236", "Central African Republic"},
            {"td", "235", "Chad"}, {"cl", "56", "Chile"}, {"cn", "86", "China"},
            {"co", "57", "Colombia"}, {"km", "269", "Comoros"}, {"cg", "242", "Congo"},
            {"cd", "243", "Congo, Democratic Republic"}, {"cr", "506", "Costa Rica"},
            {"ci", "225", "Cote d'Ivoire"}, {"hr", "385", "Croatia"}, {"cu", "53", "Cuba"},
            {"cy", "357", "Cyprus"}, {"cz", "420", "Czech Republic"}, {"dk", "45", "Denmark"},
            {"dj", "253", "Djibouti"}, {"dm", "1", "Dominica"}, {"do", "1", "Dominican Republic"},
            {"ec", "593", "Ecuador"}, {"eg", "20", "Egypt"}, {"sv", "503", "El Salvador"},
            {"gq", "240", "Equatorial Guinea"}, {"er", "291", "Eritrea"}, {"ee", "372", "Estonia"},
            {"sz", "268", "Eswatini"}, {"et", "251", "Ethiopia"}, {"fo", "298", "Faroe Islands"},
            {"fj", "679", "Fiji"}, {"fi", "358", "Finland"}, {"fr", "33", "France"},
            {"ga", "241", "Gabon"}, {"gm", "220", "Gambia"}, {"ge", "995", "Georgia"},
            {"de", "49", "Germany"}, {"gh", "233", "Ghana"}, {"gi", "350", "Gibraltar"},
            {"gr", "30", "Greece"}, {"gd", "1", "Grenada"}, {"gt", "502", "Guatemala"},
            {"gn", "224", "Guinea"}, {"gw", "245", "Guinea-Bissau"}, {"gy", "592", "Guyana"},
            {"ht", "509", "Haiti"}, {"hn", "504", "Honduras"}, {"hk", "852", "Hong Kong"},
            {"hu", "36", "Hungary"}, {"is", "354", "Iceland"}, {"in", "91", "India"},
            {"id", "62", "Indonesia"}, {"ir", "98", "Iran"}, {"iq", "964", "Iraq"},
            {"ie", "353", "Ireland"}, {"il", "972", "Israel"}, {"it", "39", "Italy"},
            {"jm", "1", "Jamaica"}, {"jp", "81", "Japan"}, {"jo", "962", "Jordan"},
            {"kz", "7", "Kazakhstan"}, {"ke", "254", "Kenya"}, {"ki", "686", "Kiribati"},
            {"xk", "383", "Kosovo"}, {"kw", "965", "Kuwait"}, {"kg", "996", "Kyrgyzstan"},
            {"la", "856", "Laos"}, {"lv", "371", "Latvia"}, {"lb", "961", "Lebanon"},
            {"ls", "266", "Lesotho"}, {"lr", "231", "Liberia"}, {"ly", "218", "Libya"},
            {"li", "423", "Liechtenstein"}, {"lt", "370", "Lithuania"}, {"lu", "352", "Luxembourg"},
            {"mo", "853", "Macau"}, {"mg", "261", "Madagascar"}, {"mw", "265", "Malawi"},
            {"my", "60", "Malaysia"}, {"mv", "960", "Maldives"}, {"ml", "223", "Mali"},
            {"mt", "356", "Malta"}, {"mh", "692", "Marshall Islands"}, {"mr", "222", "Mauritania"},
            {"mu", "230", "Mauritius"}, {"mx", "52", "Mexico"}, {"fm", "691", "Micronesia"},
            {"md", "373", "Moldova"}, {"mc", "377", "Monaco"}, {"mn", "976", "Mongolia"},
            {"me", "382", "Montenegro"}, {"ma", "212", "Morocco"}, {"mz", "258", "Mozambique"},
            {"mm", "95", "Myanmar"}, {"na", "264", "Namibia"}, {"nr", "674", "Nauru"},
            {"np", "977", "Nepal"}, {"nl", "31", "Netherlands"}, {"nz", "64", "New Zealand"},
            {"ni", "505", "Nicaragua"}, {"ne", "227", "Niger"}, {"ng", "234", "Nigeria"},
            {"kp", "850", "North Korea"}, {"mk", "389", "North Macedonia"}, {"no", "47", "Norway"},
            {"om", "968", "Oman"}, {"pk", "92", "Pakistan"}, {"pw", "680", "Palau"},
            {"ps", "970", "Palestine"}, {"pa", "507", "Panama"}, {"pg", "675", "Papua New Guinea"},
            {"py", "595", "Paraguay"}, {"pe", "51", "Peru"}, {"ph", "63", "Philippines"},
            {"pl", "48", "Poland"}, {"pt", "351", "Portugal"}, {"pr", "1", "Puerto Rico"},
            {"qa", "974", "Qatar"}, {"ro", "40", "Romania"}, {"ru", "7", "Russia"},
            {"rw", "250", "Rwanda"}, {"kn", "1", "Saint Kitts and Nevis"}, {"lc", "1", "Saint Lucia"},
            {"vc", "1", "Saint Vincent and the Grenadines"}, {"ws", "685", "Samoa"},
            {"sm", "378", "San Marino"}, {"st", "239", "Sao Tome and Principe"},
            {"sa", "966", "Saudi Arabia"}, {"sn", "221", "Senegal"}, {"rs", "381", "Serbia"},
            {"sc", "248", "Seychelles"}, {"sl", "232", "Sierra Leone"}, {"sg", "65", "Singapore"},
            {"sk", "421", "Slovakia"}, {"si", "386", "Slovenia"}, {"sb", "677", "Solomon Islands"},
            {"so", "252", "Somalia"}, {"za", "27", "South Africa"}, {"kr", "82", "South Korea"},
            {"ss", "211", "South Sudan"}, {"es", "34", "Spain"}, {"lk", "94", "Sri Lanka"},
            {"sd", "249", "Sudan"}, {"sr", "597", "Suriname"}, {"se", "46", "Sweden"},
            {"ch", "41", "Switzerland"}, {"sy", "963", "Syria"}, {"tw", "886", "Taiwan"},
            {"tj", "992", "Tajikistan"}, {"tz", "255", "Tanzania"}, {"th", "66", "Thailand"},
            {"tl", "670", "Timor-Leste"}, {"tg", "228", "Togo"}, {"to", "676", "Tonga"},
            {"tt", "1", "Trinidad and Tobago"}, {"tn", "216", "Tunisia"}, {"tr", "90", "Turkey"},
            {"tm", "993", "Turkmenistan"}, {"tv", "688", "Tuvalu"}, {"ug", "256", "Uganda"},
            {"ua", "380", "Ukraine"}, {"ae", "971", "United Arab Emirates"},
            {"gb", "44", "United Kingdom"}, {"us", "1", "United States"}, {"uy", "598", "Uruguay"},
            {"uz", "998", "Uzbekistan"}, {"vu", "678", "Vanuatu"}, {"va", "39", "Vatican City"},
            {"ve", "58", "Venezuela"}, {"vn", "84", "Vietnam"}, {"ye", "967", "Yemen"},
            {"zm", "260", "Zambia"}, {"zw", "263", "Zimbabwe"}
    };

    private int defaultCountry;
    private int selectedCountry;
    private boolean pickerEnabled = true;

    public CountryCodePicker(Context context) {
        super(context);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The device's own country until told otherwise, or the United Kingdom if it is not listed.
        defaultCountry = indexOf(Locale.getDefault().getCountry());
        if (defaultCountry < 0) {
            defaultCountry = indexOf("gb");
        }
        selectCountry(defaultCountry);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickerEnabled) {
                    showPicker();
                }
            }
        });
    }

    /**
     * Sets the default country by its two-letter name code, in either case ("gb", "US"). A code
     * that is not listed leaves the default as it was.
     */
    public void setDefaultCountryUsingNameCode(String nameCode) {
        int index = indexOf(nameCode);
        if (index >= 0) {
            defaultCountry = index;
        }
    }

    /**
     * Makes the default country the chosen one.
     */
    public void applyDefaultCountry() {
        selectCountry(defaultCountry);
    }

    /**
     * @return the chosen country's dial code after a plus, e.g. "+44"
     */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + COUNTRIES[selectedCountry][1];
    }

    public String getSelectedCountryNameCode() {
        return COUNTRIES[selectedCountry][0];
    }

    /**
     * While disabled the choice only shows; a tap opens no list.
     */
    public void setPickerEnabled(boolean enabled) {
        pickerEnabled = enabled;
    }

    private void selectCountry(int index) {
        selectedCountry = index;
        setText(COUNTRIES[index][0].toUpperCase(Locale.US) + " +" + COUNTRIES[index][1]);
    }

    private void showPicker() {
        String[] items = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            items[i] = COUNTRIES[i][2] + " (+" + COUNTRIES[i][1] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectCountry(which);
                    }
                })
                .show();
    }

    private static int indexOf(String nameCode) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equalsIgnoreCase(nameCode)) {
                return i;
            }
        }
        return -1;
    }
}
