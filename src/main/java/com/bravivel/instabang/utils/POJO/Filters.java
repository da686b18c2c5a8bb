package com.bravivel.instabang.utils.POJO;

import java.util.HashMap;

/**
 * The filters in memory (MainActivity.filters, filled from /filters/get) and the rules that turn
 * them into requests. Type codes, as MainActivity and DialogMain use them: 0 no filter, 1 school,
 * 2 work, 3 religion, 4 organization, 8 any work, 9 any school; 5 age, 6 gender and 7 location
 * name the other discovery choices.
 * The community values (school, work, religion, organization) and the chosen main type are read
 * from the stored FilterBase first, as Home, EditProfile and ChangeParams write them there; the
 * age ("min,max"), gender and location choices are read from these Filters first. "0" and "0,0"
 * mean no filter.
 */
public class Filters extends FilterBase {

    /**
     * Body of POST /filters/set for one type, e.g. {"filters[school]": "Central High"}, or null
     * when that type has no value to send.
     */
    public HashMap<String, String> getSendedFilter(int type, FilterBase filterBase) {
        String value = getValue(type, filterBase);
        if (getKey(type) == null || value == null)
            return null;
        HashMap<String, String> send = new HashMap<>();
        send.put("filters[" + getKey(type) + "]", value);
        return send;
    }

    /**
     * The filters to match on, name to value; the callers send the names as filters[]=name.
     */
    public HashMap<String, String> getFiltersForMatching(FilterBase filterBase) {
        HashMap<String, String> matching = new HashMap<>();
        int[] types = {filterBase != null ? filterBase.getType() : 0, 5, 6, 7};
        for (int type : types) {
            String value = getValue(type, filterBase);
            if (getKey(type) != null && value != null && !value.equals("0") && !value.equals("0,0"))
                matching.put(getKey(type), value);
        }
        return matching;
    }

    /**
     * The value of the main filter the FilterBase's type chooses, e.g. its school for type 1 and
     * "any school" for type 9; null for no filter.
     */
    public String getfilterValue(FilterBase filterBase) {
        return filterBase != null ? getValue(filterBase.getType(), filterBase) : null;
    }

    public String getTypeText(int type) {
        switch (type) {
            case 1:
            case 9:
                return "School";
            case 2:
            case 8:
                return "Work";
            case 3:
                return "Religion";
            case 4:
                return "Organization";
            case 5:
                return "Age";
            case 6:
                return "Gender";
            case 7:
                return "Location";
        }
        return null;
    }

    private String getKey(int type) {
        switch (type) {
            case 1:
            case 9:
                return "school";
            case 2:
            case 8:
                return "work";
            case 3:
                return "religion";
            case 4:
                return "organization";
            case 5:
                return "age";
            case 6:
                return "gender";
            case 7:
                return "location";
        }
        return null;
    }

    private String getValue(int type, FilterBase fb) {
        switch (type) {
            case 1:
                return fb != null && fb.getSchool() != null ? fb.getSchool() : getSchool();
            case 2:
                return fb != null && fb.getWork() != null ? fb.getWork() : getWork();
            case 3:
                return fb != null && fb.getReligion() != null ? fb.getReligion() : getReligion();
            case 4:
                return fb != null && fb.getOrganization() != null ? fb.getOrganization() : getOrganization();
            case 5:
                return getAge() != null || fb == null ? getAge() : fb.getAge();
            case 6:
                return getGender() != null || fb == null ? getGender() : fb.getGender();
            case 7:
                return getLocation() != null || fb == null ? getLocation() : fb.getLocation();
            case 8:
                return "any work";
            case 9:
                return "any school";
        }
        return null;
    }
}
