/* Stand-in for the Google Play services legacy Places autocomplete screen
   (com.google.android.gms.location.places.ui.PlaceAutocompleteActivity): a text field and a
   "Search" button, UI built in code. Search answers RESULT_OK with the first gazetteer place whose
   name contains the text (PlaceAutocomplete.find), or PlaceAutocomplete.RESULT_ERROR with a status;
   back answers RESULT_CANCELED. */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteActivity extends Activity {
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setSingleLine(true);
        query.setHint("Search");
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(query.getText().toString());
            }
        });
        root.addView(query);
        root.addView(search);
        setContentView(root);
    }

    private void search(String text) {
        Place place = PlaceAutocomplete.find(text);
        if (place != null) {
            setResult(RESULT_OK, PlaceAutocomplete.placeResult(place));
        } else {
            setResult(PlaceAutocomplete.RESULT_ERROR, PlaceAutocomplete.statusResult(
                    new Status(CommonStatusCodes.ERROR, "No place found for \"" + text + "\"")));
        }
        finish();
    }
}
