/*
 * Lists the user's support tickets and opens a chosen one in SupportTicketActivity. Each resume
 * asks SupportClient for the tickets, and every ticket or message callback refreshes the adapter
 * and toggles the empty-state text. The floating button starts SupportCreateActivity for a result,
 * and the id it returns opens the new ticket directly.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.SupportClient;
import me.norderex.norderex.ui.adapters.SupportTicketsAdapter;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.views.support.SupportTicketView;

public class SupportListActivity extends BaseActivity implements SupportTicketView.SupportTicketViewListener {

    /**
     * Request code for the create screen; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CREATE = 554;
    @Bind(R.id.support_coordinator)
    CoordinatorLayout mCoordinator;
    @Bind(R.id.support_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.support_recycler)
    RecyclerView mRecycler;
    @Bind(R.id.support_no_appeals)
    TextView mNoAppeals;
    private SupportTicketsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        ButterKnife.bind(this);
        mToolbar.setTitle(getString(R.string.support_title));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(finishClick());
        mAdapter = new SupportTicketsAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Set once up front from whatever the adapter holds now; the server callbacks below
        // recompute it after each update.
        mNoAppeals.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalClient.getInstance().addListener(this);
        SupportClient.getInstance().addListener(this);
        // Tickets are requested on every resume; the answer comes back through
        // onSupportTicketsListed.
        SupportClient.getInstance().getTickets();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalClient.getInstance().removeListener(this);
        SupportClient.getInstance().removeListener(this);
    }

    @Override
    public void onClientError(String type, String error) {
        switch (error) {
            case "error_no_network":
            case "error_no_connection":
                Network.showNetworkSnackBar(this, mCoordinator);
                break;
            case "error_play_services_out_of_date":
                // Shows the Play services update prompt; its request code 0 is not handled in
                // onActivityResult.
                GoogleApiAvailability.getInstance().getErrorDialog(this,
                        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 0).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE) {
            if (resultCode == RESULT_OK) {
                // -1564 is only the default for a missing extra, so a result without an id opens
                // nothing.
                long id = data.getLongExtra("support_ticket_id", -1564);
                if (id != -1564) {
                    // The id comes from SupportCreateActivity's onSupportTicketAdd, so the new
                    // ticket opens right after creation.
                    Intent intent = new Intent(this, SupportTicketActivity.class);
                    intent.putExtra("support_ticket_id", id);
                    startActivity(intent);
                }
            }
        }
    }

    @OnClick(R.id.support_fab)
    public void add() {
        startActivityForResult(new Intent(this, SupportCreateActivity.class), REQUEST_CREATE);
    }

    @Override
    public void onSupportTicketAdd(SupportTicket ticket, SupportMessage message) {
        // The callback's arguments are not used here; the adapter refreshes itself, and the empty
        // text shows only when it ends with zero items.
        mAdapter.update();
        mNoAppeals.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSupportTicketsListed(List<SupportTicket> tickets, List<SupportMessage> messages) {
        mAdapter.update();
        mNoAppeals.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSupportMessageAdd(SupportMessage message) {
        mAdapter.update();
        mNoAppeals.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSupportMessageListed(SupportTicket ticket, List<SupportMessage> messages) {
        mAdapter.update();
        mNoAppeals.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openTicket(long id) {
        Intent intent = new Intent(this, SupportTicketActivity.class);
        intent.putExtra("support_ticket_id", id);
        startActivity(intent);
    }
}
