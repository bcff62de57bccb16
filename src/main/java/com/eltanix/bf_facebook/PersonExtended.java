/*
 * Flattens chosen fields of a person JSON object into alternating key and value strings, always
 * ten entries in the order token, month, day, year, gender. An absent field gets an empty value,
 * so readers can pair entries by position.
 */
package com.eltanix.bf_facebook;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class PersonExtended  {
    public static final String tokenForBusinessKey = "token_for_business";
    public static final String birthdateDayKey = "birthdate_day";
    public static final String birthdateMonthKey = "birthdate_month";
    public static final String birthdateYearKey = "birthdate_year";
    public static final String birthdayKey = "birthday";
    public static final String genderKey = "gender";

    String[] m_data = null;

	public PersonExtended(JSONObject i_person) throws JSONException {
        ArrayList<String> dataList = new ArrayList<String>();

        dataList.add(tokenForBusinessKey);
        if(i_person.has(tokenForBusinessKey)) {
            dataList.add(i_person.getString(tokenForBusinessKey));
        }else {
            dataList.add("");
        }

        if(i_person.has(birthdayKey)) {
			// Birthday parts are read by count, not content: one part is a year, two are month and
			// day, three or more are month, day and year.
			String[] birthday = i_person.getString(birthdayKey).split("/");

            // "1990" gives an empty month and day and year "1990"; an empty birthday string also
            // lands here, giving an empty year.
            if(1 == birthday.length) {
                dataList.add(birthdateMonthKey);
			    dataList.add("");
                dataList.add(birthdateDayKey);
			    dataList.add("");
                dataList.add(birthdateYearKey);
                dataList.add(birthday[0]);
            }else if(2 == birthday.length) {
                dataList.add(birthdateMonthKey);
			    dataList.add(birthday[0]);
                dataList.add(birthdateDayKey);
			    dataList.add(birthday[1]);
                dataList.add(birthdateYearKey);
			    dataList.add("");
            }else {
                dataList.add(birthdateMonthKey);
			    dataList.add(birthday[0]);
                dataList.add(birthdateDayKey);
			    dataList.add(birthday[1]);
                dataList.add(birthdateYearKey);
			    dataList.add(birthday[2]);

            }
        } else {
            // With no birthday key, all three date values are empty, keeping the ten-entry layout.
            dataList.add(birthdateMonthKey);
            dataList.add("");
            dataList.add(birthdateDayKey);
            dataList.add("");
            dataList.add(birthdateYearKey);
            dataList.add("");
        }

        dataList.add(genderKey);
        if(i_person.has(genderKey)) {
            dataList.add(i_person.getString(genderKey));
        }else {
            dataList.add("");
        }

        m_data = dataList.toArray(new String[dataList.size()]);
	}

    /**
     * Returns the stored array itself, so writes by callers change this object's data.
     */
    String[] getData() { return m_data; }
}
