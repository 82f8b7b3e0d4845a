package com.zentalor.pokegear;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zentalor.pokegear.adapters.ListAdapter;
import com.zentalor.pokegear.holders.PokemonHolder;
import com.zentalor.pokegear.models.Pokemon;

import java.util.ArrayList;
import java.util.Date;

/**
 * Grid of the whole Pokémon list. The fragment is its own adapter data source through
 * ListAdapterListener.
 */
public class PokedexFragment extends Fragment implements ListAdapter.ListAdapterListener {

    private View view;

    // Data
    private ArrayList<Pokemon> pokemons = new ArrayList<>();

    // Adapter
    private ListAdapter listAdapter;

    /****************************************************************************
     * Logic
     ****************************************************************************/

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // If inflation throws, the field view keeps its earlier value (null the first time) and
        // that is what gets returned.
        try {
            // Setup view
            view = inflater.inflate(R.layout.fragment_pokedex, container, false);

            // Setup pokemon grid view
            GridView gridView = (GridView) view.findViewById(R.id.pokemonGridView);
            // The adapter count and the click position both index pokemons, so they stay in step.
            // The list is a copy of allPokemon taken each time the view is created, so later
            // replacement of allPokemon is not seen while the view stays.
            listAdapter = new ListAdapter(this);
            gridView.setAdapter(listAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showPokemon(pokemons.get(position));
                }
            });

            // Add pokemons
            pokemons.clear();
            pokemons.addAll(Pokegear.getAppContext().allPokemon);
        } catch (InflateException e) {
            // Return the view as it is
        }

        return view;
    }

    /****************************************************************************
     * List adapter listener
     ****************************************************************************/

    @Override
    public int numberOfItemsInSection(int section) {
        return pokemons.size();
    }
    @Override
    public View viewForItemAtPosition(int position, View convertView, ViewGroup parent) {
        Pokemon pokemon = pokemons.get(position);

        // Make sure we have a view to work with
        View view = convertView;
        PokemonHolder viewHolder;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.cell_grid_pokemon, parent, false);

            // Set up view holder
            viewHolder = new PokemonHolder(view);
            // The holder is tagged under the layout id, so getTag below must use the same key.
            view.setTag(R.layout.cell_grid_pokemon, viewHolder);
        } else {
            viewHolder = (PokemonHolder) view.getTag(R.layout.cell_grid_pokemon);
        }

        // Set views
        viewHolder.imageView.setImageUrl(pokemon.image, Pokegear.getAppContext().getImageLoader());
        // Until activationDate passes, SRC_IN paints the image pixels dark gray while keeping
        // their alpha, which gives a silhouette.
        if (Pokegear.getAppContext().activationDate.after(new Date())) {
            viewHolder.imageView.setColorFilter(getResources().getColor(R.color.darkGray), PorterDuff.Mode.SRC_IN);
        }
        viewHolder.titleTextView.setText(pokemon.name);

        return view;
    }

    /****************************************************************************
     * Navigation
     ****************************************************************************/

    private void showPokemon(Pokemon pokemon) {
        // Show the pokemon screen
        Pokegear.getAppContext().selectedPokemon = pokemon;
        // selectedPokemon is set on the shared Application object before the screen switch.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new PokemonFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Runs the replace immediately instead of waiting for the next main-loop pass.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }
}
