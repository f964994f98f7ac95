/* Stand-in for Google Play services legacy Places (com.google.android.gms.location.places.ui.PlaceAutocompleteFragment):
   a framework Fragment showing a text field; its search action resolves the text to a gazetteer
   place (PlaceAutocomplete.find) and tells the PlaceSelectionListener. */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {
    private EditText input;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setHint("Search");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        return input;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** What the search action does (tests may call it): the first match goes to onPlaceSelected and
     *  fills the field with its name; no match goes to onError. */
    public void search(String text) {
        Place place = PlaceAutocomplete.find(text);
        if (place == null) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + text + "\""));
            return;
        }
        if (input != null) input.setText(place.getName());
        listener.onPlaceSelected(place);
    }
}
