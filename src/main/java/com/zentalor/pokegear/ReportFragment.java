/*
 * Lets the user report a sighting of the selected pokemon at a chosen place and time. The place is
 * the center of the map's visible region, so the user pans the map to mark it. The time defaults
 * to now and can be moved back by up to one week with a date-time picker. The report button sends
 * the pokemon id, coordinates and selectedDate through the API and shows a progress dialog. On
 * success it returns to the previous screen through the back stack.
 */
package com.zentalor.pokegear;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.zentalor.pokegear.models.Pokemon;
import com.zentalor.pokegear.networking.API;

import java.util.Date;

import org.joda.time.DateTime;

public class ReportFragment extends Fragment implements OnMapReadyCallback {

    // Layout
    private View view;
    /**
     * Kept as a field because the picker's Done handler rewrites it after onCreateView returns.
     */
    private TextView timeTextView;

    // Map
    private GoogleMap googleMap;

    // Time Picker
    private Date selectedDate = new Date();

    // Other
    private Pokemon pokemon;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        try {

            view = inflater.inflate(R.layout.fragment_report, container, false);

            timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            ImageView pokemonImageView = (ImageView) view.findViewById(R.id.pokemonImageView);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
            Button reportButton = (Button) view.findViewById(R.id.reportButton);

            timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateTimePicker();
                }
            });

            // Consumes the selection left by the previous screen. It must be non-null here. A
            // recreated screen finds its pokemon again by its place in allPokemon, saved in
            // onSaveInstanceState.
            if (savedInstanceState != null) {
                pokemon = Pokegear.getAppContext().allPokemon.get(savedInstanceState.getInt("pokemon_index"));
            } else if (pokemon == null) {
                pokemon = Pokegear.getAppContext().selectedPokemon;
                Pokegear.getAppContext().selectedPokemon = null;
            }

            // The default time is now, so the label always starts with Today.
            timeTextView.setText("Today "+DateFormat.format("h:mm a", selectedDate));
            // Resolves the icon by name, so id 25 gives pokemon_icon_25; a missing drawable
            // returns 0 and falls back to pokemon_icon_0.
            int res = getResources().getIdentifier(String.format("pokemon_icon_%d", pokemon.id), "drawable", "com.zentalor.pokegear");
            if (res==0){
                res = R.drawable.pokemon_icon_0;
            }
            pokemonImageView.setImageResource(res);

            // Before activationDate the icon is tinted into a dark gray silhouette.
            if (Pokegear.getAppContext().activationDate.after(new Date())) {
                pokemonImageView.setColorFilter(getResources().getColor(R.color.darkGray), PorterDuff.Mode.SRC_IN);
            }

            mapFragment.getExtendedMapAsync(this);

            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    report();
                }
            });

        } catch (InflateException ignored) {
        }
        return view;
    }

    void showDateTimePicker(){
        final DateTimePickerDialog datePicker = new DateTimePickerDialog(this.getActivity());
        // The allowed range runs from exactly seven days before now up to now, computed with
        // Joda-Time each time the dialog opens.
        datePicker.setMinDate(new DateTime(new Date()).minusWeeks(1).toDate());
        datePicker.setMaxDate(new Date());
        datePicker.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A pick later than now is rejected: selectedDate falls back to the current time
                // and the label is left as it was.
                if (!datePicker.getSelectedDate().after(new Date())) {
                    selectedDate = datePicker.getSelectedDate();

                    // A time earlier today shows as, say, Today 9:05 AM; an earlier day shows its
                    // weekday name instead, like Monday 9:05 AM, which cannot be ambiguous within
                    // the one-week range.
                    if (DateUtils.isToday(selectedDate.getTime())) {
                        timeTextView.setText("Today "+DateFormat.format("h:mm a", selectedDate));
                    } else {
                        timeTextView.setText(DateFormat.format("EEEE h:mm a", selectedDate));
                    }
                }else {
                    selectedDate = new Date();
                }
            }
        });
        datePicker.setNegativeButton("Cancel", null);
        datePicker.show();
        // Preselects the last chosen time, so reopening the picker starts where the user left off.
        datePicker.setSelectedDate(selectedDate);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pokemon_index", Pokegear.getAppContext().allPokemon.indexOf(pokemon));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Shows the device's position on the map, which helps the user move the map center onto
        // the right spot.
        this.googleMap.setMyLocationEnabled(true);
    }

    private void report(){

        // Before onMapReady a press does nothing, as there is no map center to report.
        if (googleMap!=null) {

            // The center of the bounds around the visible area is the point the user has panned
            // to.
            double latitude = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude;
            double longitude = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude;

            final ProgressDialog progress = new ProgressDialog(this.getActivity());
            progress.setMessage("Submitting...");
            progress.show();
            Pokegear.getAPI().reportPokemon(
                    this.getActivity(), pokemon.id, latitude, longitude, selectedDate, new API.APIAction() {
                @Override
                public void success(Object json) {
                    // Responses may arrive after the user leaves; isAdded keeps the dialogs from
                    // being built without an activity.
                    if (isAdded()) {
                        progress.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Report Successful!");
                        alert.setMessage("Thank you for your report. It may take a few minutes to appear.");
                        alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Pops this screen so the user returns to where the report
                                // started.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        alert.show();
                    }
                }
                @Override
                public void failed(VolleyError volleyError) {
                    if (isAdded()) {
                        progress.dismiss();
                        // Shows the Volley error's localized message briefly.
                        Toast toast = Toast.makeText(getActivity(), volleyError.getLocalizedMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }
    }
}
