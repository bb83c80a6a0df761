/*
 * Shows a settings screen where each row opens a dialog that edits one stored user value and then
 * rewrites that row's summary. onCreate inflates the rows from the prefs XML and attaches a click
 * listener to each one. List rows open single-choice MaterialDialogs. Number rows go through the
 * show*InputDialog helpers, which use custom-view dialogs. Time rows go through showTimePicker.
 * Every value is read and written through the shared SaveData instance under string keys, and
 * onResume refills the summaries from saved values or hard-coded defaults, converting weight and
 * volumes out of their stored base unit for display.
 */
package com.galremex.idrinkwaterapp.ui;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.utils.Utils;

/**
 * Each handler saves the value first and then sets the summary by hand, so a summary shown during
 * the session matches what a later onResume would rebuild from storage.
 */
public class SettingsFragment extends PreferenceFragment {
    /**
     * Created in onCreate and shared by every click listener, dialog callback and onResume; the
     * fragment lifecycle runs onCreate before onResume, so the field is set before any of them use
     * it.
     */
    private SaveData objSaveData;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below; until the XML is inflated,
        // findPreference finds no rows and the setOnPreferenceClickListener calls would fail.
        addPreferencesFromResource(R.xml.prefs);

        // SaveData is built from the hosting activity, which exists by the time onCreate runs for
        // this fragment.
        objSaveData = new SaveData(getActivity());

        Preference pref_objective = findPreference("pref_objective");
        // The objective row is a two-step choice: a list dialog picks an item, then a description
        // dialog must be confirmed before anything is stored.
        pref_objective.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The saved index becomes the preselected radio item; with no saved key, item 0 is
                // preselected, so the first visit shows the first objective as chosen.
                int goal_index = (objSaveData.isExist("goal_index_key"))? objSaveData.getInt("goal_index_key"): 0;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.settings_objective_category)
                        .items(R.array.objectiveTitleArray)
                        .titleColorRes(R.color.idw_color)
                        .negativeText(android.R.string.cancel)
                        .itemsCallbackSingleChoice(goal_index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, final int which, final CharSequence text) {
                                // which and text are final because the anonymous ClickListener
                                // captures them. The description is taken from objectiveDescArray
                                // at the same position as the title, so both arrays must list
                                // their entries in the same order, and the description array must
                                // be at least as long as the title array.
                                Utils.showObjectiveDescDialog(getActivity(), which, text, getResources().getStringArray(R.array.objectiveDescArray)[which], new Utils.ClickListener() {
                                    @Override
                                    public void onPositive(int which, View itemView) {
                                        // This which is the parameter handed to onPositive by the
                                        // Utils listener and shadows the list position; the
                                        // summary and toast, by contrast, use the captured list
                                        // text.
                                        objSaveData.save("goal_index_key", which);

                                        Toast.makeText(
                                                getActivity().getApplicationContext(),
                                                getString(R.string.settings_objective_done) + ":" + String.valueOf(text),
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        // The row is looked up again by key instead of reusing
                                        // pref_objective, because that local is not final and
                                        // cannot be captured here.
                                        findPreference("pref_objective").setSummary(text);
                                    }
                                });
                                // Returning true lets the list dialog accept the tapped choice;
                                // the value is only saved later, inside the description dialog's
                                // positive callback.
                                return true;
                            }
                        })
                        .show();

                // Returning true marks the click as handled, so the preference framework takes no
                // further action for this row.
                return true;
            }
        });

        Preference pref_sex = findPreference("pref_sex");
        pref_sex.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same fallback as the objective row: with no saved sex index, the first entry of
                // sexTitleArray is preselected.
                int sex_index = (objSaveData.isExist("sex_index_key"))? objSaveData.getInt("sex_index_key"): 0;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.settings_sex_title)
                        .items(R.array.sexTitleArray)
                        .titleColorRes(R.color.idw_color)
                        .negativeText(android.R.string.cancel)
                        .itemsCallbackSingleChoice(sex_index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Unlike the objective and lifestyle rows, the sex choice is saved
                                // as soon as it is selected, with no confirming dialog.
                                objSaveData.save("sex_index_key", which);

                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        getString(R.string.settings_sex_done) + ":" + text,
                                        Toast.LENGTH_SHORT
                                ).show();

                                findPreference("pref_sex").setSummary(text);
                                return true;
                            }
                        })
                        .show();

                return true;
            }
        });

        // Age, height and weight each open a custom numeric dialog through the matching
        // show*InputDialog helper.
        Preference pref_age = findPreference("pref_age");
        pref_age.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAgeInputDialog();
                return true;
            }
        });

        Preference pref_height = findPreference("pref_height");
        pref_height.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showHeightInputDialog();
                return true;
            }
        });

        Preference pref_weight = findPreference("pref_weight");
        pref_weight.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWeightInputDialog();
                return true;
            }
        });

        Preference pref_dry_auto = findPreference("pref_dry_auto");
        pref_dry_auto.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dry and hot rows share one pattern: the saved index preselects the item, and
                // a selection is stored at once and echoed in a toast.
                int dry_auto_index = (objSaveData.isExist("dry_auto_key"))? objSaveData.getInt("dry_auto_key"): 0;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.settings_dry_auto_title)
                        .items(R.array.dryAutoTitleArray)
                        .titleColorRes(R.color.idw_color)
                        .negativeText(android.R.string.cancel)
                        .itemsCallbackSingleChoice(dry_auto_index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                objSaveData.save("dry_auto_key", which);
                                // The toast shows only the chosen item's text, with no prefix
                                // string, unlike the sex and objective toasts.
                                Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                                findPreference("pref_dry_auto").setSummary(text);
                                return true;
                            }
                        })
                        .show();

                return true;
            }
        });

        Preference pref_hot_auto = findPreference("pref_hot_auto");
        pref_hot_auto.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int hot_auto_index = (objSaveData.isExist("hot_auto_key"))? objSaveData.getInt("hot_auto_key"): 0;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.settings_hot_auto_title)
                        .items(R.array.hotAutoTitleArray)
                        .titleColorRes(R.color.idw_color)
                        .negativeText(android.R.string.cancel)
                        .itemsCallbackSingleChoice(hot_auto_index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                objSaveData.save("hot_auto_key", which);
                                Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                                findPreference("pref_hot_auto").setSummary(text);
                                return true;
                            }
                        })
                        .show();

                return true;
            }
        });

        // Mouth, cup1 and cup2 open numeric dialogs whose values are stored in a base volume unit
        // and converted through unit_volume_index_key.
        Preference pref_mouth = findPreference("pref_mouth");
        pref_mouth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showMouthInputDialog();
                return true;
            }
        });

        Preference pref_cup1 = findPreference("pref_cup1");
        pref_cup1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showCup1InputDialog();
                return true;
            }
        });

        Preference pref_cup2 = findPreference("pref_cup2");
        pref_cup2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showCup2InputDialog();
                return true;
            }
        });

        Preference pref_lifestyle = findPreference("pref_lifestyle");
        pref_lifestyle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Works like the objective row: the stored lifestyle index preselects the item,
                // and the lifestyle title and description arrays must line up by position.
                int lifestyle_index = (objSaveData.isExist("lifestyle_index_key"))? objSaveData.getInt("lifestyle_index_key"): 0;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.settings_lifestyle_title)
                        .items(R.array.lifestyleTitleArray)
                        .titleColorRes(R.color.idw_color)
                        .negativeText(android.R.string.cancel)
                        .itemsCallbackSingleChoice(lifestyle_index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, final int which, final CharSequence text) {
                                // Nothing is saved here; storing waits for the positive callback
                                // of the lifestyle description dialog shown by Utils.
                                Utils.showLifestyleDescDialog(getActivity(), which, text, getResources().getStringArray(R.array.lifestyleDescArray)[which], new Utils.ClickListener() {
                                    @Override
                                    public void onPositive(int which, View itemView) {
                                        // As with the objective row, the saved value is the index
                                        // passed to onPositive, not the outer list position it
                                        // shadows.
                                        objSaveData.save("lifestyle_index_key", which);

                                        Toast.makeText(
                                                getActivity().getApplicationContext(),
                                                getString(R.string.settings_lifestyle_done) + ":" + String.valueOf(text),
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        findPreference("pref_lifestyle").setSummary(text);
                                    }
                                });
                                return true;
                            }
                        })
                        .show();

                return true;
            }
        });

        // Each time row passes its preference key together with the SaveData key that has the same
        // numeric suffix; onResume uses that suffix as its index into customized_default_timing.
        Preference pref_notif_time_0 = findPreference("pref_notif_time_0");
        pref_notif_time_0.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker("pref_notif_time_0", "customized_notif_key_0");
                return true;
            }
        });

        Preference pref_notif_time_1 = findPreference("pref_notif_time_1");
        pref_notif_time_1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker("pref_notif_time_1", "customized_notif_key_1");
                return true;
            }
        });

        Preference pref_notif_time_3 = findPreference("pref_notif_time_3");
        pref_notif_time_3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker("pref_notif_time_3", "customized_notif_key_3");
                return true;
            }
        });

        Preference pref_notif_time_4 = findPreference("pref_notif_time_4");
        pref_notif_time_4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker("pref_notif_time_4", "customized_notif_key_4");
                return true;
            }
        });

        Preference pref_notif_time_6 = findPreference("pref_notif_time_6");
        pref_notif_time_6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker("pref_notif_time_6", "customized_notif_key_6");
                return true;
            }
        });

        Preference pref_notif_time_7 = findPreference("pref_notif_time_7");
        pref_notif_time_7.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker("pref_notif_time_7", "customized_notif_key_7");
                return true;
            }
        });
    }

    /**
     * Builds the dialog first and fills its field afterwards, because the EditText only exists
     * once the custom view has been inflated by build().
     */
    private void showAgeInputDialog()
    {
        MaterialDialog age_input_dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_age_title)
                .customView(R.layout.dialog_custom_age, true)
                .positiveText(R.string.btn_confirm)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The field is looked up in the dialog passed to the callback, which is
                        // the same instance built below, so it holds whatever the user typed.
                        EditText edit_age = (EditText) dialog.getCustomView().findViewById(R.id.pref_age_input);
                        int new_age;

                        try  {
                            // Integer.parseInt throws on empty text, on non-digits and on values
                            // outside the int range, for example "abc" or "99999999999"; the catch
                            // sends all of these to the error toast.
                            new_age = Integer.parseInt(edit_age.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.settings_age_input_err), Toast.LENGTH_SHORT).show();
                            // Reopening builds a fresh dialog that is prefilled from storage, so
                            // after bad input the field shows the last saved age (or 20), not the
                            // rejected text.
                            showAgeInputDialog();

                            // Without this return, the code below would read new_age, which the
                            // compiler sees as unassigned on this path.
                            return;
                        }

                        // Zero and negative ages are rejected the same way as unparseable text:
                        // toast, then reopen.
                        if(new_age <= 0){
                            Toast.makeText(getActivity(), getString(R.string.settings_age_input_err), Toast.LENGTH_SHORT).show();
                            showAgeInputDialog();
                        }else{
                            // Age is stored as a plain int with no unit conversion, unlike weight
                            // and volume.
                            objSaveData.save("age_key", new_age);
                            Toast.makeText(getActivity(), getString(R.string.settings_age_done) + ":" + edit_age.getText().toString(), Toast.LENGTH_SHORT).show();
                            // The summary repeats the typed text, so input such as "030" is shown
                            // as typed even though 30 is what gets stored.
                            findPreference("pref_age").setSummary(edit_age.getText().toString() + " " + getString(R.string.settings_age_unit));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        // 20 is the default shown when no age has been saved; onResume uses the same default for
        // the summary.
        int age = (objSaveData.isExist("age_key"))? objSaveData.getInt("age_key"): 20;
        EditText edit_age = (EditText) age_input_dialog.getCustomView().findViewById(R.id.pref_age_input);
        edit_age.setText(String.valueOf(age));

        // Cancel has an empty handler, so dismissing the dialog leaves the stored age and the
        // summary unchanged.
        age_input_dialog.show();
    }

    /**
     * Weight is always stored in the unit at index 0; the dialog converts from the user's chosen
     * unit on save and back to it on open, using the factor 2.2.
     */
    private void showWeightInputDialog()
    {
        MaterialDialog weight_input_dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_weight_title)
                .customView(R.layout.dialog_custom_weight, true)
                .positiveText(R.string.btn_confirm)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText edit_weight = (EditText) dialog.getCustomView().findViewById(R.id.pref_weight_input);
                        int new_weight, weight_unit_index;

                        try  {
                            // Same parse rule as age: any exception from parsing means a toast and
                            // a fresh dialog with the stored value.
                            new_weight = Integer.parseInt(edit_weight.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.settings_weight_input_err), Toast.LENGTH_SHORT).show();
                            showWeightInputDialog();

                            return;
                        }

                        if(new_weight <= 0){
                            Toast.makeText(getActivity(), getString(R.string.settings_weight_input_err), Toast.LENGTH_SHORT).show();
                            showWeightInputDialog();
                        }else{
                            // The unit index is read at confirm time, so the conversion follows
                            // whatever unit is current when the user presses the positive button.
                            weight_unit_index = (objSaveData.isExist("unit_weight_index_key"))? objSaveData.getInt("unit_weight_index_key"): 0;

                            // the stored weight is always in the first unit; convert from the second one (factor 2.2)
                            new_weight = (weight_unit_index == 0)? new_weight: (int)(new_weight / 2.2);

                            // Worked example with unit index 1: typing 150 stores (int)(150 / 2.2)
                            // = (int)68.18 = 68.
                            objSaveData.save("weight_new_key", new_weight);
                            Toast.makeText(getActivity(), getString(R.string.settings_weight_done) + ":" + edit_weight.getText().toString(), Toast.LENGTH_SHORT).show();
                            // The summary shows the typed number with the title of the current
                            // unit from unitWeightTitleArray, so the unit index must be a valid
                            // position in that array.
                            findPreference("pref_weight").setSummary(edit_weight.getText().toString() + " " + getResources().getStringArray(R.array.unitWeightTitleArray)[weight_unit_index]);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        // 60 is the default weight in the base unit when nothing has been stored; with unit index
        // 1 the field shows (int)(60 * 2.2) = 132.
        int new_weight = 60, weight_unit_index;

        if(objSaveData.isExist("weight_new_key"))
            new_weight = objSaveData.getInt("weight_new_key");

        EditText edit_weight = (EditText) weight_input_dialog.getCustomView().findViewById(R.id.pref_weight_input);

        weight_unit_index = (objSaveData.isExist("unit_weight_index_key"))? objSaveData.getInt("unit_weight_index_key"): 0;

        // Converts the stored base value back for display, truncating: a stored 68 shows as
        // (int)149.6 = 149.
        new_weight = (weight_unit_index == 0)? new_weight: (int)(new_weight * 2.2);

        edit_weight.setText(String.valueOf(new_weight));

        weight_input_dialog.show();
    }

    /**
     * Height has no unit conversion; the value is stored as typed and shown with the fixed
     * settings_height_unit string.
     */
    private void showHeightInputDialog()
    {
        MaterialDialog height_input_dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_height_title)
                .customView(R.layout.dialog_custom_height, true)
                .positiveText(R.string.btn_confirm)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText edit_height = (EditText) dialog.getCustomView().findViewById(R.id.pref_height_input);
                        int new_height;

                        try  {
                            new_height = Integer.parseInt(edit_height.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.settings_height_input_err), Toast.LENGTH_SHORT).show();
                            showHeightInputDialog();

                            return;
                        }

                        // Only positive integers reach the save; zero, negatives and text all
                        // reopen the dialog prefilled from storage.
                        if(new_height <= 0){
                            Toast.makeText(getActivity(), getString(R.string.settings_height_input_err), Toast.LENGTH_SHORT).show();
                            showHeightInputDialog();
                        }else{
                            objSaveData.save("height_new_key", new_height);

                            Toast.makeText(getActivity(), getString(R.string.settings_height_done) + ":" + edit_height.getText().toString(), Toast.LENGTH_SHORT).show();
                            findPreference("pref_height").setSummary(edit_height.getText().toString() + " " + getString(R.string.settings_height_unit));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        // 160 is the default height when none is stored, matching the default onResume uses for
        // the summary.
        int new_height = (objSaveData.isExist("height_new_key"))? objSaveData.getInt("height_new_key"): 160;
        EditText edit_height = (EditText) height_input_dialog.getCustomView().findViewById(R.id.pref_height_input);
        edit_height.setText(String.valueOf(new_height));

        height_input_dialog.show();
    }

    /**
     * Mouth volume is stored in the base volume unit; with unit index 1, each typed unit is
     * multiplied by 50 before saving.
     */
    private void showMouthInputDialog()
    {
        MaterialDialog mouth_input_dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_mouth_title)
                .customView(R.layout.dialog_custom_mouth, true)
                .positiveText(R.string.btn_confirm)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText edit_mouth = (EditText) dialog.getCustomView().findViewById(R.id.pref_mouth_input);
                        int new_mouth, volume_unit_index;

                        try  {
                            // Same parse-and-reopen handling as the other numeric dialogs.
                            new_mouth = Integer.parseInt(edit_mouth.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.settings_mouth_input_err), Toast.LENGTH_SHORT).show();
                            showMouthInputDialog();

                            return;
                        }

                        if(new_mouth <= 0){
                            Toast.makeText(getActivity(), getString(R.string.settings_mouth_input_err), Toast.LENGTH_SHORT).show();
                            showMouthInputDialog();
                        }else{
                            // Read at confirm time, so the conversion uses the unit chosen at that
                            // moment.
                            volume_unit_index = (objSaveData.isExist("unit_volume_index_key"))? objSaveData.getInt("unit_volume_index_key"): 0;

                            // volumes are stored in the first unit; one of the second unit counts as 50
                            new_mouth = (volume_unit_index == 0)? new_mouth: new_mouth * 50;

                            // Worked example with unit index 1: typing 3 stores 3 * 50 = 150.
                            objSaveData.save("mouth_volume_key", new_mouth);
                            Toast.makeText(getActivity(), getString(R.string.settings_mouth_done) + ":" + edit_mouth.getText().toString(), Toast.LENGTH_SHORT).show();
                            findPreference("pref_mouth").setSummary(edit_mouth.getText().toString() + " " + getString(R.string.settings_mouth_unit));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        // 35 is the default mouth volume in the base unit when none is stored.
        int new_mouth = (objSaveData.isExist("mouth_volume_key"))? objSaveData.getInt("mouth_volume_key"): 35;
        EditText edit_mouth = (EditText) mouth_input_dialog.getCustomView().findViewById(R.id.pref_mouth_input);

        int volume_unit_index = (objSaveData.isExist("unit_volume_index_key"))? objSaveData.getInt("unit_volume_index_key"): 0;

        // Integer division converts back for display: a stored 150 shows as 3, and the default 35
        // shows as 35 / 50 = 0 when unit index 1 is active.
        edit_mouth.setText(String.valueOf((volume_unit_index == 0)? new_mouth: new_mouth / 50));

        mouth_input_dialog.show();
    }

    /**
     * Follows the mouth dialog exactly, with the key cup1_volume_key and the default 300.
     */
    private void showCup1InputDialog()
    {
        MaterialDialog cup1_input_dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_cup1_title)
                .customView(R.layout.dialog_custom_cup1, true)
                .positiveText(R.string.btn_confirm)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText edit_cup1 = (EditText) dialog.getCustomView().findViewById(R.id.pref_cup1_input);
                        int new_cup1, volume_unit_index;

                        try  {
                            new_cup1 = Integer.parseInt(edit_cup1.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.settings_cup1_input_err), Toast.LENGTH_SHORT).show();
                            showCup1InputDialog();

                            return;
                        }

                        if(new_cup1 <= 0){
                            Toast.makeText(getActivity(), getString(R.string.settings_cup1_input_err), Toast.LENGTH_SHORT).show();
                            showCup1InputDialog();
                        }else{
                            volume_unit_index = (objSaveData.isExist("unit_volume_index_key"))? objSaveData.getInt("unit_volume_index_key"): 0;

                            // With unit index 1, typing 6 stores 6 * 50 = 300, which is the same
                            // as the default.
                            new_cup1 = (volume_unit_index == 0)? new_cup1: new_cup1 * 50;

                            objSaveData.save("cup1_volume_key", new_cup1);
                            Toast.makeText(getActivity(), getString(R.string.settings_cup1_done) + ":" + edit_cup1.getText().toString(), Toast.LENGTH_SHORT).show();
                            findPreference("pref_cup1").setSummary(edit_cup1.getText().toString() + " " + getString(R.string.settings_cup1_unit));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        int new_cup1 = (objSaveData.isExist("cup1_volume_key"))? objSaveData.getInt("cup1_volume_key"): 300;
        EditText edit_cup1 = (EditText) cup1_input_dialog.getCustomView().findViewById(R.id.pref_cup1_input);

        int volume_unit_index = (objSaveData.isExist("unit_volume_index_key"))? objSaveData.getInt("unit_volume_index_key"): 0;

        // The stored value is divided by 50 with integer division when unit index 1 is active, so
        // 300 shows as 6.
        edit_cup1.setText(String.valueOf((volume_unit_index == 0)? new_cup1: new_cup1 / 50));

        cup1_input_dialog.show();
    }

    /**
     * Same flow as cup1, with the default 220; it uses an early return instead of an else branch,
     * with the same effect.
     */
    private void showCup2InputDialog()
    {
        MaterialDialog cup2_input_dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_cup2_title)
                .customView(R.layout.dialog_custom_cup2, true)
                .positiveText(R.string.btn_confirm)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText edit_cup2 = (EditText) dialog.getCustomView().findViewById(R.id.pref_cup2_input);
                        int new_cup2;

                        try  {
                            new_cup2 = Integer.parseInt(edit_cup2.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.settings_cup2_input_err), Toast.LENGTH_SHORT).show();
                            showCup2InputDialog();

                            return;
                        }

                        // A non-positive value reopens the dialog, and the return stops the save
                        // code below from running.
                        if(new_cup2 <= 0){
                            Toast.makeText(getActivity(), getString(R.string.settings_cup2_input_err), Toast.LENGTH_SHORT).show();
                            showCup2InputDialog();

                            return;
                        }

                        int volume_unit_index = (objSaveData.isExist("unit_volume_index_key"))? objSaveData.getInt("unit_volume_index_key"): 0;

                        // With unit index 1, typing 4 stores 4 * 50 = 200.
                        new_cup2 = (volume_unit_index == 0)? new_cup2: new_cup2 * 50;

                        objSaveData.save("cup2_volume_key", new_cup2);
                        Toast.makeText(getActivity(), getString(R.string.settings_cup2_done) + ":" + edit_cup2.getText().toString(), Toast.LENGTH_SHORT).show();
                        findPreference("pref_cup2").setSummary(edit_cup2.getText().toString() + " " + getString(R.string.settings_cup2_unit));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        // 220 is the default in the base unit; with unit index 1 the field shows 220 / 50 = 4.
        int new_cup2 = (objSaveData.isExist("cup2_volume_key"))? objSaveData.getInt("cup2_volume_key"): 220;
        EditText edit_cup2 = (EditText) cup2_input_dialog.getCustomView().findViewById(R.id.pref_cup2_input);

        int volume_unit_index = (objSaveData.isExist("unit_volume_index_key"))? objSaveData.getInt("unit_volume_index_key"): 0;

        edit_cup2.setText(String.valueOf((volume_unit_index == 0)? new_cup2: new_cup2 / 50));

        cup2_input_dialog.show();
    }

    /**
     * pref_key names the preference whose summary is updated, and key names the stored "HH:mm"
     * value. The value must contain one colon with two integer parts. Otherwise the parse below
     * throws before any dialog appears.
     */
    private void showTimePicker(final String pref_key, final String key) {
        // Without a stored value, the summary holds onResume's default from customized_default_timing.
        String old_time = (objSaveData.isExist(key))? objSaveData.getString(key): findPreference(pref_key).getSummary().toString();

        // Logs the time about to be parsed under the method's name as the tag.
        Log.d("showTimePicker", old_time);

        // stored as "HH:mm"
        String[] old_time_parts = old_time.split(":");

        // The final true argument selects the 24-hour picker, so hours come back in the range 0 to
        // 23.
        final TimePickerDialog time_picker_dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int time_hour, int time_min) {
                // Pads both parts to two digits: hour 9 and minute 5 become "09:05", and hour 14
                // and minute 30 become "14:30".
                String new_time = getPadding(time_hour) + ":" + getPadding(time_min);

                // The padded string is stored in the "HH:mm" form that the split and parse above
                // expect the next time this row is opened.
                objSaveData.save(key, new_time);
                findPreference(pref_key).setSummary(new_time);
            }
        }, Integer.parseInt(old_time_parts[0]), Integer.parseInt(old_time_parts[1]), true);

        time_picker_dialog.show();
    }

    /**
     * Returns t as text, with a leading zero added when t is below 10, so both time fields are at
     * least two characters long.
     */
    public String getPadding(int t)
    {
        return (t < 10)? "0" + t: "" + t;
    }

    /**
     * Runs each time the screen becomes visible, after onCreate, so every summary is rebuilt from
     * storage, including values changed elsewhere in the app.
     */
    @Override
    public void onResume() {
        super.onResume();

        int goal_index = (objSaveData.isExist("goal_index_key"))? objSaveData.getInt("goal_index_key"): 0;
        // Stored indices are used directly as positions in the title arrays; a stored index
        // outside an array's bounds would throw here.
        findPreference("pref_objective").setSummary(getResources().getStringArray(R.array.objectiveTitleArray)[goal_index]);

        // Both unit indices are read once and reused below to pick the weight and volume display
        // formats.
        int volume_unit_index = (objSaveData.isExist("unit_volume_index_key"))? objSaveData.getInt("unit_volume_index_key"): 0;
        int weight_unit_index = (objSaveData.isExist("unit_weight_index_key"))? objSaveData.getInt("unit_weight_index_key"): 0;

        int sex_index = (objSaveData.isExist("sex_index_key"))? objSaveData.getInt("sex_index_key"): 0;
        findPreference("pref_sex").setSummary(getResources().getStringArray(R.array.sexTitleArray)[sex_index]);

        // 20 matches the prefill default in showAgeInputDialog, so the summary and the dialog
        // agree before any age is saved.
        int age = (objSaveData.isExist("age_key"))? objSaveData.getInt("age_key"): 20;
        findPreference("pref_age").setSummary(String.valueOf(age) + " " + getString(R.string.settings_age_unit));

        int new_weight;
        // Only unit indices 0 and 1 have branches; for any other index the weight summary keeps
        // the text it already had.
        if(weight_unit_index == 0){
            new_weight = (objSaveData.isExist("weight_new_key"))? objSaveData.getInt("weight_new_key"): 60;
            findPreference("pref_weight").setSummary(String.valueOf(new_weight) + " " + getResources().getStringArray(R.array.unitWeightTitleArray)[weight_unit_index]);
        }else if(weight_unit_index == 1){
            new_weight = (objSaveData.isExist("weight_new_key"))? objSaveData.getInt("weight_new_key"): 60;
            // The base value is scaled for display: a stored 68 becomes (int)(68 * 2.2f), which is
            // 149.
            new_weight = (int)(new_weight * 2.2f);
            findPreference("pref_weight").setSummary(String.valueOf(new_weight) + " " + getResources().getStringArray(R.array.unitWeightTitleArray)[weight_unit_index]);
        }

        // 160 is the default height, the same default the height dialog uses.
        int height = (objSaveData.isExist("height_new_key"))? objSaveData.getInt("height_new_key"): 160;
        findPreference("pref_height").setSummary(String.valueOf(height) + " " + getString(R.string.settings_height_unit));

        int dry_auto_index = (objSaveData.isExist("dry_auto_key"))? objSaveData.getInt("dry_auto_key"): 0;
        findPreference("pref_dry_auto").setSummary(getResources().getStringArray(R.array.dryAutoTitleArray)[dry_auto_index]);

        int hot_auto_index = (objSaveData.isExist("hot_auto_key"))? objSaveData.getInt("hot_auto_key"): 0;
        findPreference("pref_hot_auto").setSummary(getResources().getStringArray(R.array.hotAutoTitleArray)[hot_auto_index]);

        // These volume summaries show the stored base-unit numbers and are written only inside
        // this branch, when the volume unit index is 0.
        if(volume_unit_index == 0){
            int mouth_volume = (objSaveData.isExist("mouth_volume_key"))? objSaveData.getInt("mouth_volume_key"): 35;
            findPreference("pref_mouth").setSummary(String.valueOf(mouth_volume) + " " + getResources().getStringArray(R.array.unitVolumeTitleArray)[volume_unit_index]);

            int cup1_volume = (objSaveData.isExist("cup1_volume_key"))? objSaveData.getInt("cup1_volume_key"): 300;
            findPreference("pref_cup1").setSummary(String.valueOf(cup1_volume) + " " + getResources().getStringArray(R.array.unitVolumeTitleArray)[volume_unit_index]);

            int cup2_volume = (objSaveData.isExist("cup2_volume_key"))? objSaveData.getInt("cup2_volume_key"): 220;
            findPreference("pref_cup2").setSummary(String.valueOf(cup2_volume) + " " + getResources().getStringArray(R.array.unitVolumeTitleArray)[volume_unit_index]);
        }

        // With no saved time, the default comes from customized_default_timing at the same index
        // as the key's suffix; index 7 is read below, so the array needs at least eight entries.
        // These summaries are also the fallback that showTimePicker parses when no time is stored.
        String notif_time_0 = (objSaveData.isExist("customized_notif_key_0"))? objSaveData.getString("customized_notif_key_0"): getResources().getStringArray(R.array.customized_default_timing)[0];
        findPreference("pref_notif_time_0").setSummary(notif_time_0);

        String notif_time_1 = (objSaveData.isExist("customized_notif_key_1"))? objSaveData.getString("customized_notif_key_1"): getResources().getStringArray(R.array.customized_default_timing)[1];
        findPreference("pref_notif_time_1").setSummary(notif_time_1);

        String notif_time_3 = (objSaveData.isExist("customized_notif_key_3"))? objSaveData.getString("customized_notif_key_3"): getResources().getStringArray(R.array.customized_default_timing)[3];
        findPreference("pref_notif_time_3").setSummary(notif_time_3);

        String notif_time_4 = (objSaveData.isExist("customized_notif_key_4"))? objSaveData.getString("customized_notif_key_4"): getResources().getStringArray(R.array.customized_default_timing)[4];
        findPreference("pref_notif_time_4").setSummary(notif_time_4);

        String notif_time_6 = (objSaveData.isExist("customized_notif_key_6"))? objSaveData.getString("customized_notif_key_6"): getResources().getStringArray(R.array.customized_default_timing)[6];
        findPreference("pref_notif_time_6").setSummary(notif_time_6);

        String notif_time_7 = (objSaveData.isExist("customized_notif_key_7"))? objSaveData.getString("customized_notif_key_7"): getResources().getStringArray(R.array.customized_default_timing)[7];
        findPreference("pref_notif_time_7").setSummary(notif_time_7);
    }
}
