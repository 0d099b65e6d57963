/*
 * Lists the user's addresses so one can be chosen as the delivery address during checkout, with
 * the whole row clickable. onClick finds the tapped item through the holder stored in the row's
 * tag and checks whether its Bairro is active. If it is, the address is sent as a Parcelable under
 * ENDERECO to FormaPagamentoActionBarActivity and the current Activity is finished. Otherwise an
 * informational dialog appears and the user stays on the list. Rows are drawn as in
 * MeusEnderecosAdapter, except that the phone line is also hidden when empty.
 */
package br.com.fendevia.fendevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.fendevia.fendevia.R;
import br.com.fendevia.fendevia.gui.FormaPagamentoActionBarActivity;
import br.com.fendevia.fendevia.model.Enderecos;
import br.com.fendevia.fendevia.utils.Utils;

import java.util.List;

/**
 * Classe responsável para montar as views do container utilizando um RecyclerView (Container de listas mais avançado)
 * com suporte para Linear, GridView and staggered grids.
 */
public class MeusEnderecosCarrinhoAdapter extends RecyclerView.Adapter<MeusEnderecosCarrinhoViewHolder> implements View.OnClickListener
{

    /**
     * The list is only read here. The Bundle is shared with the caller and gets ENDERECO added
     * when a row is chosen.
     */
    private List<Enderecos> listEnderecos;
    private Context context;
    private Bundle parametro;

    public MeusEnderecosCarrinhoAdapter(Context context, List<Enderecos> listEnderecos, Bundle parametro) {
        this.context = context;
        this.listEnderecos = listEnderecos;
        this.parametro = parametro;

        // context is cast to Activity here and in onClick, so it must be one.
        Intent intent = ((Activity) context).getIntent();
        Bundle extra = intent.getExtras();

    }

    @Override
    public MeusEnderecosCarrinhoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_meus_enderecos_carrinho_layout, parent, false);

        final MeusEnderecosCarrinhoViewHolder meusEnderecosCarrinhoViewHolder = new MeusEnderecosCarrinhoViewHolder(context, view);

        // The whole row is the click target, and its tag holds the holder that onClick uses to
        // find the item.
        view.setOnClickListener(this);
        view.setTag(meusEnderecosCarrinhoViewHolder);

        return meusEnderecosCarrinhoViewHolder;
    }

    @Override
    public void onBindViewHolder(final MeusEnderecosCarrinhoViewHolder meusEnderecosCarrinhoViewHolder, int position) {

        Enderecos enderecos = listEnderecos.get(position);

        /**
         * Montagem do endereço na row, já tratando o caso de haver complemento.
         */
        montarEndereco(meusEnderecosCarrinhoViewHolder, enderecos);

    }

    private void montarEndereco(MeusEnderecosCarrinhoViewHolder meusEnderecosCarrinhoViewHolder, Enderecos endereco)
    {

        // Both checks set visibility in both branches because reused holders keep what the
        // previous row set. Only an exactly empty string hides a line.
        if("".equals(endereco.getComplemento())){

            meusEnderecosCarrinhoViewHolder.complementoRowMeusEnderecosCarrinhoTextView.setVisibility(View.GONE);

        }else{

            meusEnderecosCarrinhoViewHolder.complementoRowMeusEnderecosCarrinhoTextView.setVisibility(View.VISIBLE);

        }

        if("".equals(endereco.getTelefone())){

            meusEnderecosCarrinhoViewHolder.telefoneRowMeusEnderecosCarrinhoTextView.setVisibility(View.GONE);

        }else{

            meusEnderecosCarrinhoViewHolder.telefoneRowMeusEnderecosCarrinhoTextView.setVisibility(View.VISIBLE);

        }

        // Calls toString on each value, so none of them may be null. Only logradouro and
        // complemento go through decodificarStringJSON.
        meusEnderecosCarrinhoViewHolder.logradouroRowMeusEnderecosCarrinhoTextView.setText(Utils.decodificarStringJSON(endereco.getLogradouro().toString()) + ", " + endereco.getNumero().toString());
        meusEnderecosCarrinhoViewHolder.bairroRowMeusEnderecosCarrinhoTextView.setText(endereco.getBairro().getNome().toString());
        meusEnderecosCarrinhoViewHolder.complementoRowMeusEnderecosCarrinhoTextView.setText(Utils.decodificarStringJSON(endereco.getComplemento().toString()));
        meusEnderecosCarrinhoViewHolder.telefoneRowMeusEnderecosCarrinhoTextView.setText(endereco.getTelefone().toString());


    }

    @Override
    public int getItemCount() {
        return listEnderecos.size();
    }

    @Override
    public void onClick(View v) {

        MeusEnderecosCarrinhoViewHolder meusEnderecosCarrinhoViewHolder = (MeusEnderecosCarrinhoViewHolder) v.getTag();
        // getAdapterPosition gives the row's current position at tap time.
        Enderecos enderecos = listEnderecos.get(meusEnderecosCarrinhoViewHolder.getAdapterPosition());

        //Verifica se o bairro do endereço selecionado está ativo para prosseguir.
        boolean bairroAtivo = enderecos.getBairro().isAtivo();

        // Only an active Bairro lets checkout continue.
        if(bairroAtivo)
        {

            //Formas de Pagamento
            Intent _intent = new Intent(context,FormaPagamentoActionBarActivity.class);

            // putParcelable requires Enderecos to be Parcelable, and the payment screen receives
            // all keys already in the shared Bundle.
            parametro.putParcelable("ENDERECO", enderecos);

            //Setar Parametro
            _intent.putExtras(parametro);

            context.startActivity(_intent);
            ((Activity)context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            ((Activity)context).finish();

        }else{

            // The neutral button only closes the dialog, leaving the user on the list to choose
            // another address.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

            alertBuilder.setTitle(context.getResources().getString(R.string.informacao));
            alertBuilder.setMessage(context.getResources().getString(R.string.bairro_nao_atendido));
            alertBuilder.setNeutralButton(context.getResources().getString(R.string.botao_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }
    }

}
