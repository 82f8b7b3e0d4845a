/*
 * Lists every pokemon and filters the list as the user types, then hands the tapped pokemon back
 * through shared state. The pokemons field is the single backing list: the text watcher rebuilds
 * it, the adapter reads it through numberOfItemsInSection and viewForItemAtPosition, and the click
 * handler indexes into it. A tap stores the choice in selectedPokemon and pops the back stack, for
 * whichever screen reads that field next, as PokemonFragment and ReportFragment do when created.
 */
package com.zentalor.pokegear;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalor.pokegear.adapters.ListAdapter;
import com.zentalor.pokegear.holders.PokemonHolder;
import com.zentalor.pokegear.models.Pokemon;

import java.util.ArrayList;
import java.util.Date;

public class SearchFragment extends Fragment implements ListAdapter.ListAdapterListener {

    // Layout
    private View view;

    // Lists
    private ArrayList<Pokemon> pokemons = new ArrayList<>();
    /**
     * Calls back into this fragment through ListAdapterListener for the row count and the row
     * views.
     */
    private ListAdapter listAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        try {

            view = inflater.inflate(R.layout.fragment_search, container, false);

            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            final EditText searchEditText = (EditText) view.findViewById(R.id.searchEditText);
            ListView pokemonListView = (ListView) view.findViewById(R.id.pokemonListView);

            // The title is shown only while the app is in reporting mode.
            if (!Pokegear.getAppContext().isReporting){
                titleTextView.setVisibility(View.GONE);
            }

            listAdapter = new ListAdapter(this);
            pokemonListView.setAdapter(listAdapter);

            pokemonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Hides the keyboard before leaving, so it does not stay open over the next
                    // screen.
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    // Position i indexes the filtered list currently shown, not allPokemon.
                    Pokegear.getAppContext().selectedPokemon = pokemons.get(i);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    pokemons.clear();
                    // Matching is a case-insensitive substring test: typing "AB" keeps a name such
                    // as "Crab".
                    if (editable.length()>0){
                        for (Pokemon pokemon : Pokegear.getAppContext().allPokemon){
                            if(pokemon.name.toLowerCase().contains(editable.toString().toLowerCase())) {
                                pokemons.add(pokemon);
                            }
                        }
                    }else {
                        // Empty text restores the full list in its original order.
                        pokemons.addAll(Pokegear.getAppContext().allPokemon);
                    }
                    // Must follow every rebuild so the adapter's count and rows match pokemons.
                    listAdapter.notifyDataSetChanged();
                }
            });

            // Fills the list before any typing, so the screen opens showing every pokemon.
            pokemons.addAll(Pokegear.getAppContext().allPokemon);

        } catch (InflateException ignored) {
        }
        return view;
    }

    @Override
    public int numberOfItemsInSection(int section) {
        return pokemons.size();
    }

    @Override
    public View viewForItemAtPosition(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        PokemonHolder viewHolder;

        Pokemon pokemon = pokemons.get(position);

        if (currentView==null){
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.cell_list_pokemon, parent, false);
            viewHolder = new PokemonHolder(currentView);
            // The holder is stored with the layout id as its tag key, so recycled rows reuse their
            // looked-up views instead of searching again.
            currentView.setTag(R.layout.cell_list_pokemon, viewHolder);
        }else {
            viewHolder = (PokemonHolder) currentView.getTag(R.layout.cell_list_pokemon);
        }

        viewHolder.imageView.setImageUrl(pokemon.image, Pokegear.getAppContext().getImageLoader());
        // Before activationDate each row's image is tinted dark gray.
        if (Pokegear.getAppContext().activationDate.after(new Date())) {
            viewHolder.imageView.setColorFilter(getResources().getColor(R.color.darkGray), PorterDuff.Mode.SRC_IN);
        }
        viewHolder.titleTextView.setText(pokemon.name);

        return currentView;
    }
}
