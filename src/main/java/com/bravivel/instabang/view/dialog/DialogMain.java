/*
 * Lets the user pick one main discovery filter (no filter, school, work, religion or organization)
 * and reports the pick to the MainFilter callback passed in as the fragment. The constructor
 * stores the caller's current values and opening type, then MainDialog builds the views, and
 * validateUserData pre-checks the matching box and seeds mainFilter. Editor Done, list taps and
 * checkbox taps each replace mainFilter with one key/value entry and then click close_ic. The
 * close handler forwards that entry through SendCurrentMainFilter and dismisses the dialog. Typing
 * in the school field fires a Graph API school search, and the returned names fill that field's
 * dropdown.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.MainFilter;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.adapters.LoginChoosesAdapter;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keys written to mainFilter are 1 school, 2 work, 3 religion and 4 organization, plus 9 and 8
 * when the dialog opens as "any school" or "any work"; the no-filter report instead sends true
 * with key 0 and value "0".
 */
public class DialogMain extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, Constants {
    ListView religionlist, organizationlist;
    TextView close_ic, schoolTv, religionTv, workTv, organizationTv, noFilterTv;
    RelativeLayout noFilter, religionFr;
    CheckBox orgChecked, religionChecked, workChecked, noFilterChecked, schoolChecked;
    AutoCompleteTextView schoolEd;
    /**
     * errorMessgae is assigned only in validateUserData, when canHide is false and type is 1 to 4.
     */
    String currentReligion, currentOrganization, currentSchool, currentWork, errorMessgae;
    EditText workEd;
    Typeface sfui_text_regular;
    /**
     * The opening type chooses which box validateUserData pre-checks, and whether the school and
     * work checkboxes report key 9/8 or 1/2.
     */
    int type = 0;
    Dialog dialogMain = this;
    Context con;
    String organizations[], religions[];
    ImageView genderIm, workIm, religionIm, orgIm;
    /**
     * Holds at most one entry: every put is preceded by clear(), except the single put in
     * validateUserData, which runs once on the new, empty map.
     */
    HashMap<Integer, String> mainFilter = new HashMap<>();
    LoginChoosesAdapter organizationAdapter, religionAdapter;
    DiscoveryMainFragment discMain;
    /**
     * The same object as discMain, seen through its MainFilter role; every result leaves the
     * dialog through its SendCurrentMainFilter.
     */
    MainFilter closeMainDialog;
    /**
     * When true, closing with nothing chosen reports no filter; when false, closing needs a chosen
     * non-null value, or errorMessgae is shown and the dialog stays open.
     */
    boolean canHide;

    public DialogMain(DiscoveryMainFragment discMain, Context context, String currentOrganization, String currentReligion, String currentSchool, String currentWork, String[] organizations, String religions[], boolean hide, int type) {
        super(context);
        con = context;
        // Android only accepts window feature requests before content is set, so this must stay
        // ahead of the setContentView call in MainDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.currentOrganization = currentOrganization;
        this.currentReligion = currentReligion;
        this.currentSchool = currentSchool;
        this.currentWork = currentWork;
        this.organizations = organizations;
        this.religions = religions;
        this.closeMainDialog = discMain;
        this.discMain = discMain;
        this.canHide = hide;
        this.type = type;
        // Loaded before MainDialog, which applies this typeface to the toolbar, labels and edit
        // fields.
        sfui_text_regular = DialogsHelper.getRegular(con);
        MainDialog();
    }

    private void MainDialog() {
        // Every findViewById below depends on this layout being set first.
        setContentView(LayoutInflater.from(con).inflate(R.layout.dialog_main, null));
        FrameLayout mToolbarContainer = (FrameLayout) findViewById(R.id.toolbar);
        mToolbarContainer.setAlpha(0.90f);
        TextView toolBarTv = (TextView) findViewById(R.id.genderPref);

        close_ic = (TextView) findViewById(R.id.close_ic_Main);
        close_ic.setOnClickListener(this);

        toolBarTv.setTypeface(sfui_text_regular);
        close_ic.setTypeface(sfui_text_regular);
        //checks
        orgChecked = (CheckBox) findViewById(R.id.orgChecked);
        religionChecked = (CheckBox) findViewById(R.id.religionChecked);
        workChecked = (CheckBox) findViewById(R.id.workChecked);
        schoolChecked = (CheckBox) findViewById(R.id.schoolChecked);
        //no filter row
        noFilter = (RelativeLayout) findViewById(R.id.noFilter);
        noFilter.setOnClickListener(this);
        noFilterTv = (TextView) findViewById(R.id.noFilterTv);
        noFilterTv.setTypeface(sfui_text_regular);
        noFilterChecked = (CheckBox) findViewById(R.id.noFilterChecked);
        //ivs
        genderIm = (ImageView) findViewById(R.id.genderIm);
        genderIm.setOnClickListener(this);
        workIm = (ImageView) findViewById(R.id.workIm);
        workIm.setOnClickListener(this);
        religionIm = (ImageView) findViewById(R.id.religionIm);
        religionIm.setOnClickListener(this);
        orgIm = (ImageView) findViewById(R.id.orgIm);
        orgIm.setOnClickListener(this);
        noFilterChecked.setOnClickListener(this);

        schoolTv = (TextView) findViewById(R.id.school);
        schoolTv.setTypeface(sfui_text_regular);
        workTv = (TextView) findViewById(R.id.work);
        workTv.setTypeface(sfui_text_regular);
        religionTv = (TextView) findViewById(R.id.religion);
        religionTv.setTypeface(sfui_text_regular);
        organizationTv = (TextView) findViewById(R.id.organization);
        organizationTv.setTypeface(sfui_text_regular);

        workEd = (EditText) findViewById(R.id.workEd);
        schoolEd = (AutoCompleteTextView) findViewById(R.id.schoolEd);
        schoolEd.setTypeface(sfui_text_regular);
        workEd.setTypeface(sfui_text_regular);

        // Pressing Done in the school field commits the typed text as the school filter (key 1)
        // and closes through close_ic.
        schoolEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String tetx = schoolEd.getText().toString();
                    // The regex requires at least one letter, digit or underscore, so "   " is
                    // rejected while " MIT" passes.
                    if (tetx.length() > 0 && tetx.matches(".*\\w.*")) {
                        unchekAllChekers();
                        // toggle() changes the checked state without firing the OnClickListener,
                        // so validateDataCheck does not run here; after unchekAllChekers this
                        // leaves the box checked.
                        schoolChecked.toggle();
                        mainFilter.clear();
                        currentSchool = tetx;
                        mainFilter.put(1, currentSchool);
                        // Routes the new single entry through the close handler in onClick, which
                        // sends it or reports an error depending on canHide.
                        close_ic.performClick();
                    }
                }
                // Returning false leaves the Done action unconsumed, so the default editor
                // handling still runs.
                return false;
            }
        });
        // Same flow as the school field, storing the typed text under key 2 for work.
        workEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = workEd.getText().toString();
                    if (text.length() > 0 && text.matches(".*\\w.*")) {
                        unchekAllChekers();
                        workChecked.toggle();
                        mainFilter.clear();
                        currentWork = text;
                        mainFilter.put(2, currentWork);
                        close_ic.performClick();
                    }
                }
                return false;
            }
        });

        // Each character change starts a new Graph search through SendSearchRequest; no debounce
        // is applied.
        schoolEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SendSearchRequest();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        RelativeLayout organizationFr = (RelativeLayout) findViewById(R.id.organizationFr);
        organizationFr.setOnClickListener(this);
        RelativeLayout schoolFr = (RelativeLayout) findViewById(R.id.schoolFr);
        schoolFr.setOnClickListener(this);
        RelativeLayout workFr = (RelativeLayout) findViewById(R.id.workFr);
        workFr.setOnClickListener(this);
        religionFr = (RelativeLayout) findViewById(R.id.religionFr);
        religionFr.setOnClickListener(this);

        //Lvs
        religionlist = (ListView) findViewById(R.id.religionlist);
        organizationlist = (ListView) findViewById(R.id.organizationlist);

        // With a null array the adapter stays null and the list gets no adapter, so onItemClick
        // can never fire for that list and dereference it.
        if (religions != null)
            religionAdapter = new LoginChoosesAdapter(religions, null, discMain.getActivity(), R.layout.item_login_choose);
        if (organizations != null)
            organizationAdapter = new LoginChoosesAdapter(organizations, null, discMain.getActivity(), R.layout.item_login_choose);

        organizationlist.setOnItemClickListener(this);
        religionlist.setOnItemClickListener(this);
        organizationlist.setAdapter(organizationAdapter);
        religionlist.setAdapter(religionAdapter);
        // Runs after all views and adapters are looked up, because it hides the icons, toggles the
        // checkboxes and reads the current values.
        validateUserData();
        orgChecked.setOnClickListener(this);
        religionChecked.setOnClickListener(this);
        workChecked.setOnClickListener(this);
        schoolChecked.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Any click first hides the four inline inputs; a row click below may then pass one of
        // them to AnimationAccordion.
        schoolEd.setVisibility(View.GONE);
        workEd.setVisibility(View.GONE);
        religionlist.setVisibility(View.GONE);
        organizationlist.setVisibility(View.GONE);
        switch (v.getId()) {
            //no filter selected
            case R.id.noFilterChecked:
            case R.id.noFilter:
                // Reports no filter: true, key 0, value "0".
                closeMainDialog.SendCurrentMainFilter(true, 0, String.valueOf(0), canHide);
                dismiss();
                break;
            case R.id.close_ic_Main:
                hideKeyboardFrom(getContext(), v);
                // With canHide true, closing always ends the dialog, sending the single stored
                // entry or, if none, the no-filter report.
                if (canHide) {
                    if (!mainFilter.isEmpty()) {
                        for (HashMap.Entry<Integer, String> pair : mainFilter.entrySet()) {
                            closeMainDialog.SendCurrentMainFilter(false,
                                    pair.getKey(),
                                    pair.getValue(),
                                    canHide);
                        }
                        dismiss();
                    } else {
                        closeMainDialog.SendCurrentMainFilter(true, 0, String.valueOf(0), canHide);
                        dismiss();
                    }
                } else {
                    // With canHide false, getMainFilterValue sends and dismisses on success;
                    // otherwise the dialog stays open with the type's reason toast.
                    if (getMainFilterValue() != true)
                        Toast.makeText(con, errorMessgae, Toast.LENGTH_LONG).show();
                }
                break;
            // With no current school, the school input is handed to AnimationAccordion; with one,
            // this dialog closes and DialogSchool opens with the same type.
            case R.id.schoolFr:
                unchekAllChekers();
                if (currentSchool == null)
                    DialogsHelper.AnimationAccordion(schoolEd);
                else {
                    dismiss();
                    DialogSchool dS = new DialogSchool(discMain, (discMain.getActivity()), type);
                    dS.show();
                }
                break;
            case R.id.schoolChecked:
                // A CheckBox has already flipped its state when its click listener runs, so
                // validateDataCheck sees the new state. The school branch runs whatever the
                // opening type; an "any school" dialog (9) keeps its key.
                validateDataCheck(type == 9 ? 9 : 1);
                break;
            case R.id.workFr:
                unchekAllChekers();
                // Mirrors the school row: with no current work the work input goes to
                // AnimationAccordion, otherwise DialogWork takes over.
                if (currentWork == null) {
                    DialogsHelper.AnimationAccordion(workEd);
                } else {
                    dismiss();
                    DialogWork dS = new DialogWork(discMain, (discMain.getActivity()), type);
                    dS.show();
                }
                break;
            case R.id.workChecked:
                validateDataCheck(type == 8 ? 8 : 2);
                break;
            // With no current religion the list goes to AnimationAccordion; with one, key 3 is
            // sent directly and the dialog dismissed, bypassing close_ic and mainFilter.
            case R.id.religionFr:
                unchekAllChekers();
                if (currentReligion == null)
                    DialogsHelper.AnimationAccordion(religionlist);
                else {
                    // The same direct send is used by the organization row with key 4.
                    closeMainDialog.SendCurrentMainFilter(false, 3, currentReligion, canHide);
                    dismiss();
                }
                break;
            case R.id.religionChecked:
                validateDataCheck(3);
                break;
            //org
            case R.id.organizationFr:
                unchekAllChekers();
                if (currentOrganization == null)
                    DialogsHelper.AnimationAccordion(organizationlist);
                else {
                    closeMainDialog.SendCurrentMainFilter(false, 4, currentOrganization, canHide);
                    dismiss();
                }
                break;
            case R.id.orgChecked:
                validateDataCheck(4);
                break;
        }
    }

    /**
     * Hides the soft keyboard attached to the window that holds the given view; flag 0 requests no
     * special hide behaviour.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true only when the map is non-empty and its entry has a non-null key and value; that
     * entry is sent and the dialog dismissed. For example, opening with type 1 and a null school
     * stores (1, null), so this returns false and onClick shows ReasonSchoolEmpty.
     */
    private boolean getMainFilterValue() {
        if (!mainFilter.isEmpty()) {
            for (HashMap.Entry<Integer, String> pair : mainFilter.entrySet()) {
                if ((pair.getKey() != null && pair.getValue() != null)) {
                    closeMainDialog.SendCurrentMainFilter(false,
                            pair.getKey(),
                            pair.getValue(),
                            canHide);
                } else return false;
            }
            dismiss();
            return true;
        } else return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Dispatches on the ListView's id, because both lists share this listener.
        switch (parent.getId()) {
            case R.id.religionlist:
                DialogsHelper.AnimationAccordion(religionlist);
                // The adapter's string at the tapped position becomes the current religion and the
                // only filter entry, under key 3.
                currentReligion = religionAdapter.getItem(position);
                religionTv.setText(currentReligion);
                mainFilter.clear();
                mainFilter.put(3, currentReligion);
                // The adapter's checked set is reduced to the tapped row, so exactly one row shows
                // as checked after the refresh.
                religionAdapter.removeAllChekedItems();
                religionAdapter.addChekedItem(position);
                religionAdapter.notifyDataSetChanged();
                // Commits the choice through the close handler, as the editor Done paths do.
                close_ic.performClick();
                break;
            case R.id.organizationlist:
                DialogsHelper.AnimationAccordion(organizationlist);
                // Same steps for the organization list, under key 4.
                currentOrganization = organizationAdapter.getItem(position);
                organizationTv.setText(currentOrganization);
                mainFilter.clear();
                mainFilter.put(4, currentOrganization);
                organizationAdapter.removeAllChekedItems();
                organizationAdapter.addChekedItem(position);
                organizationAdapter.notifyDataSetChanged();
                close_ic.performClick();
                break;
        }
    }

    private void validateUserData() {
        //setting data
        if (currentReligion != null)
            religionIm.setVisibility(View.GONE);
        if (currentOrganization != null)
            orgIm.setVisibility(View.GONE);
        if (currentSchool != null) {
            currentSchool.replace("_", " ");
            genderIm.setVisibility(View.GONE);
        }
        if (currentWork != null) {
            currentWork.replace("_", " ");
            workIm.setVisibility(View.GONE);
        }
        //setting checks
        switch (type) {
            case 9:
                if (currentSchool != null) {
                }
                schoolChecked.toggle();
                // Giving "any school" as the value means a later validateDataCheck(9) finds a
                // non-empty school and can commit key 9.
                currentSchool = "any school";
                mainFilter.put(type, currentSchool);
                break;
            case 8:
                if (currentWork != null) {
                }
                workChecked.toggle();
                // "any work" plays the same role for key 8 in validateDataCheck(8).
                currentWork = "any work";
                mainFilter.put(type, currentWork);
                break;
            case 0:
                noFilterChecked.toggle();
                break;
            case 1:
                if (currentSchool != null) {
                }
                schoolChecked.toggle();
                // The stored value may be null when the caller had no school; getMainFilterValue
                // then refuses to close when canHide is false.
                mainFilter.put(type, currentSchool);
                break;
            case 2:
                if (currentWork != null) {
                }
                workChecked.toggle();
                mainFilter.put(type, currentWork);
                break;
            case 3:
                religionChecked.toggle();
                mainFilter.put(type, currentReligion);
                break;
            case 4:
                orgChecked.toggle();
                mainFilter.put(type, currentOrganization);
                break;
        }
        // Chooses the toast text used when a dialog that cannot close empty is closed without a
        // usable value for its type.
        if (!canHide)
            switch (type) {
                case 1:
                    errorMessgae = con.getString(R.string.ReasonSchoolEmpty);
                    break;
                case 2:
                    errorMessgae = con.getString(R.string.ReasonWorkEmpty);
                    break;
                case 3:
                    errorMessgae = con.getString(R.string.ReasonReligionEmpty);
                    break;
                case 4:
                    errorMessgae = con.getString(R.string.ReasonOrganizationEmpty);
                    break;
            }

    }

    /**
     * The parameter shadows the type field, so the key committed here is the argument: 1/9 for
     * school, 2/8 for work, 3 religion, 4 organization.
     */
    private void validateDataCheck(int type) {
        switch (type) {
            case 1:
            case 9:
                // Only the school branch clears the no-filter box when a category is chosen.
                if (noFilterChecked.isChecked()) noFilterChecked.toggle();
                if (schoolChecked.isChecked()) {
                    // A checked box with a non-empty value replaces the filter and closes; for
                    // example, currentSchool "any school" with argument 9 stores (9, "any
                    // school").
                    if (currentSchool != null && currentSchool.length() > 0) {
                        mainFilter.clear();
                        schoolChecked.setSelected(true);
                        mainFilter.put(type, currentSchool);
                        schoolTv.setText(currentSchool);
                        close_ic.performClick();
                    } else {
                        Toast.makeText(con, con.getString(R.string.ReasonSchoolEmpty), Toast.LENGTH_LONG).show();
                        // An empty value is refused: the reason is shown and the box is flipped
                        // back off.
                        schoolChecked.toggle();
                    }
                } else {
                    // Unchecking empties the filter without closing, so a later close reports no
                    // filter when canHide is true.
                    mainFilter.clear();
                    schoolChecked.setSelected(false);
                }
                break;
            case 2:
            case 8:
                // Work follows the school logic but does not touch the no-filter box.
                if (workChecked.isChecked()) {
                    if (currentWork != null && currentWork.length() > 0) {
                        mainFilter.clear();
                        workChecked.setSelected(true);
                        mainFilter.put(type, currentWork);
                        workTv.setText(currentWork);
                        close_ic.performClick();
                    } else {
                        Toast.makeText(con, con.getString(R.string.ReasonWorkEmpty), Toast.LENGTH_LONG).show();
                        workChecked.toggle();
                    }
                } else {
                    mainFilter.clear();
                    workChecked.setSelected(false);

                }
                break;
            case 3:
                // Religion follows the same pattern with key 3.
                if (religionChecked.isChecked()) {
                    if (currentReligion != null && currentReligion.length() > 0) {
                        mainFilter.clear();
                        religionChecked.setSelected(true);
                        mainFilter.put(type, currentReligion);
                        religionTv.setText(currentReligion);
                        close_ic.performClick();
                    } else {
                        Toast.makeText(con, con.getString(R.string.ReasonReligionEmpty), Toast.LENGTH_LONG).show();
                        religionChecked.toggle();
                    }
                } else {
                    mainFilter.clear();
                    religionChecked.setSelected(false);
                }
                break;
            case 4:
                // Organization follows the same pattern with key 4; the unbraced if/else pairs the
                // outer else with the isChecked test.
                if (orgChecked.isChecked())
                    if (currentOrganization != null && currentOrganization.length() > 0) {
                        mainFilter.clear();
                        orgChecked.setSelected(true);
                        mainFilter.put(type, currentOrganization);
                        organizationTv.setText(currentOrganization);
                        close_ic.performClick();
                    } else {
                        Toast.makeText(con, con.getString(R.string.ReasonOrganizationEmpty), Toast.LENGTH_LONG).show();
                        orgChecked.toggle();
                    }
                else {
                    mainFilter.clear();
                    orgChecked.setSelected(false);
                }
                break;
            default:
                // Reached only for arguments other than 1, 2, 3, 4, 8 and 9; onClick passes none
                // of those.
                unchekAllChekers();
                break;
        }

    }

    /**
     * Leaves the four category boxes unchecked whatever their state; toggle is guarded so an
     * unchecked box is not flipped on. The no-filter box is left as it is.
     */
    public void unchekAllChekers() {
        if (schoolChecked.isChecked()) schoolChecked.toggle();
        if (workChecked.isChecked()) workChecked.toggle();
        if (religionChecked.isChecked()) religionChecked.toggle();
        if (orgChecked.isChecked()) orgChecked.toggle();
    }

    private void SendSearchRequest() {
        // Builds a Graph API search for schools that match the text currently in schoolEd; the
        // callback runs when the request completes.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/search",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // a failed search has no JSON body: the previous dropdown stays
                        if (response.getJSONObject() == null)
                            return;
                        try {
                            // The result names sit under "data"; if that key is absent, get throws
                            // JSONException, the catch logs it and the dropdown keeps its previous
                            // adapter.
                            JSONArray js = (JSONArray) response.getJSONObject().get("data");
                            String[] names = new String[js.length()];
                            for (int i = 0; i < js.length(); i++) {
                                // Each item's "name" field becomes one dropdown entry, in response
                                // order.
                                names[i] = js.getJSONObject(i).get("name").toString();
                            }
                            // A new adapter is created for each response and replaces the previous
                            // dropdown contents as a whole.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(discMain.getActivity(),
                                    android.R.layout.simple_dropdown_item_1line, names);
                            schoolEd.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Parameters: search type, query text taken at send time, and only the name field in the
        // results.
        parameters.putString("type", "adeducationschool");
        parameters.putString("q", schoolEd.getText().toString());
        parameters.putString("fields", "name");
        request.setParameters(parameters);
        // Runs off the calling thread, so onClick and typing are not blocked while the search is
        // pending.
        request.executeAsync();

    }
}
