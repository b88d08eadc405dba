/*
 * Shows the stored display name and gender from Constant, and lets the user change them only when
 * the launching intent carries isEdit true. onCreate copies the stored values into the widgets. In
 * view mode it then disables the name field and every gender radio button and hides the save
 * button. saveProfile checks the name, stores both values and relaunches VidTalkMainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP before finishing.
 */
package com.caldador.panda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.caldador.panda.utils.Constant;

/** The display name and gender: editable with the extra "isEdit" true, else read-only. */
public class ProfileEditOrViewActivity extends AppCompatActivity {
    EditText edtDisplayName;
    RadioGroup rgGender;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_or_view_activity);
        edtDisplayName = findViewById(R.id.edtDisplayName);
        rgGender = findViewById(R.id.rgGender);
        btnSave = findViewById(R.id.btnSave);
        boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
        int gender = Constant.getGender(this);
        edtDisplayName.setText(Constant.getUserName(this));
        // Gender codes map to buttons as 2 female, 3 both and any other value male, and
        // saveProfile maps back the same way with male as 1, so a stored 5 shows as male and would
        // be saved as 1.
        rgGender.check(gender == 2 ? R.id.rbFemale : gender == 3 ? R.id.rbBoth : R.id.rbMale);
        edtDisplayName.setEnabled(isEdit);
        // Each child is disabled one by one because calling setEnabled on the RadioGroup alone
        // does not disable its buttons.
        for (int i = 0; i < rgGender.getChildCount(); i++) {
            rgGender.getChildAt(i).setEnabled(isEdit);
        }
        btnSave.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    void saveProfile() {
        String displayName = edtDisplayName.getText().toString().trim();
        // A name that is blank after trimming, for example two spaces, sets an error on the field
        // and returns before anything is stored, so the chosen gender is not saved either.
        if (displayName.isEmpty()) {
            edtDisplayName.setError(getString(R.string.error_empty_name));
            return;
        }
        int checkedId = rgGender.getCheckedRadioButtonId();
        Constant.setUserName(this, displayName);
        Constant.setGender(this, checkedId == R.id.rbFemale ? 2 : checkedId == R.id.rbBoth ? 3 : 1);
        Intent intent = new Intent(this, VidTalkMainActivity.class);
        // CLEAR_TOP removes the activities above an existing main screen in the task, so the main
        // screen comes back showing the new values.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
