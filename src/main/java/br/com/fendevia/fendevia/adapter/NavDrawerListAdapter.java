/*
 * Builds the rows of the side menu's ListView from a list of NavDrawerItens, each row with an
 * icon, a title and an optional counter. getView reuses convertView when one is passed and
 * inflates drawer_list_item only when none is. It looks the three views up on every call and sets
 * them from the item at that position.
 */
package br.com.fendevia.fendevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.model.NavDrawerItens;

import java.util.ArrayList;

/**
 * Adapter para os items do menu lateral.
 */
public class NavDrawerListAdapter extends BaseAdapter
{

	private Context context;
	private ArrayList<NavDrawerItens> navDrawerItensArrayList;
 
    /**
     * The list is kept by reference, so changes the caller makes show up after the ListView is
     * told to refresh.
     */
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItens> navDrawerItens)
    {
        this.context = context;
        this.navDrawerItensArrayList = navDrawerItens;
    }

    @Override
    public int getCount()
    {
        return navDrawerItensArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return navDrawerItensArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id, so ids are not stable if items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        NavDrawerItens navDrawerItens = navDrawerItensArrayList.get(position);

        // A recycled row is reused as is; inflating only when convertView is null avoids building
        // a new view for every row.
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, parent,false);
        }

        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconNavDrawerImageView);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleNavDrawerTextView);
        TextView counterTextView = (TextView) convertView.findViewById(R.id.counterNavDrawerTextView);
 
        iconImageView.setImageResource(navDrawerItens.getIcon());
        titleTextView.setText(navDrawerItens.getTitulo());
        
        // Exibe o contador do item na lista de menu lateral
        if (navDrawerItens.isCounterVisible())
        {
        	counterTextView.setVisibility(View.VISIBLE);
            counterTextView.setText(navDrawerItens.getCount());
        }
        else
        {
            // Se o item não precisar exibir o contador, oculta-o
        	counterTextView.setVisibility(View.GONE);
        }
         
        return convertView;
    }
}
