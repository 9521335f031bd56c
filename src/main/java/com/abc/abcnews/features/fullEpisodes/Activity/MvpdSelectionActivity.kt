/*
 * Lets the user pick a TV provider from a list passed in the launching intent, then hands off to
 * MvpdLoginActivity. Typing in the search box filters the list by display name. Tapping an entry
 * tells the sign-in workflow which provider was chosen and remembers it here. When the workflow's
 * provider-selection result brings a login URL, the activity starts MvpdLoginActivity with that
 * URL and the remembered provider; any other step enters the failed state, and either outcome
 * closes this screen. An error enters the failed state and shows a popup, and going back cancels
 * the workflow.
 */
package com.abc.abcnews.features.fullEpisodes.Activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.abc.abcnews.R
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationCancelledState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationFailedState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util.StateUtil
import com.abc.abcnews.ui.BaseActivity
import com.adobe.adobepass.accessenabler.models.Mvpd
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AccessEnablerResult
import java.io.Serializable
import java.util.ArrayList
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MvpdSelectionActivity : BaseActivity() {

    private val ACTIVITY_TITLE: String = "Select a TV Provider"
    private lateinit var mvpdListView : ListView
    private var mvpdArrayAdapter : ArrayAdapter<String>? = null
    private var mvpdUrlSubscription : Subscription? = null
    /**
     * Set by the list's click listener and read when the login URL arrives; reading it before any
     * tap throws, since it is lateinit.
     */
    private lateinit var selectedMvpd : Mvpd

    override fun onBackPressed() {
        super.onBackPressed()
        AccessEnablerAuthenticationWorkflow.cancelAuthentication().subscribe()
        StateUtil.enterState(AuthenticationCancelledState::class, applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mvpd_selection)
        setActionBarTitle(ACTIVITY_TITLE)

        val list = MvpdSelectionActivity.IntentOptions.getMvpdListToken(intent)
        // The unchecked cast assumes the list holds Mvpd items; a Serializable that is not an
        // ArrayList gives null, and the list is then never set up.
        val mvpdList = if(list is ArrayList<*>) list as ArrayList<Mvpd> else null

        val searchText = findViewById<EditText>(R.id.search)!!
        mvpdListView = findViewById<ListView>(R.id.mvpdlistView)!!

        searchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //Empty Override
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Empty Override
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // mvpdArrayAdapter is null until setupListView runs, so text typed before then
                // filters nothing.
                mvpdArrayAdapter?.getFilter()?.filter(s.toString())
            }

        })

        if(mvpdList != null) {
            setupListView(mvpdList, mvpdListView)
        }

        mvpdUrlSubscription = AccessEnablerAuthenticationWorkflow.mvpdProviderSelectionObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when(it.step) {
                        AccessEnablerResult.Step.MVPD_URL -> {
                            // Unsubscribing on the first URL keeps later results from reaching
                            // this callback and launching a second login screen.
                            mvpdUrlSubscription?.unsubscribe()

                            val launchedIntent = Intent(this, MvpdLoginActivity::class.java)

                            // A null URL throws here, before the login screen is started.
                            MvpdLoginActivity.setUrlToken(launchedIntent, it.mvpdUrl ?: throw NullPointerException("Mvpd Url Supplied is Null; ABORTING CALL"))
                            // This result and the tap that sets selectedMvpd are both handled on
                            // the main thread, so a URL that follows a tap finds it already
                            // assigned.
                            MvpdLoginActivity.setMvpdToken(launchedIntent, selectedMvpd)
                            startActivity(launchedIntent)
                        }
                        else -> {
                            StateUtil.enterState(AuthenticationFailedState::class, applicationContext)
                        }
                    }


                    // Runs after either branch, so this screen closes whether the login screen was
                    // launched or the failed state was entered.
                    finish()
                },{
                    Log.e("MvpdSelectionActivity","Error on loading MVPD Providers: ${it.localizedMessage}")
                    StateUtil.enterState(AuthenticationFailedState::class, applicationContext)
                    // Unlike the result path, the error path does not call finish(), so the list
                    // stays on screen.
                    showErrorPopup()
                })

    }

    override fun onDestroy() {
        // Destroying ends the subscription, and only onCreate subscribes.
        mvpdUrlSubscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Shows display names and keeps a name-to-provider map for the click listener. Names are the
     * map keys, so if two providers are both named A, toMap keeps the later one and a tap on
     * either row selects it.
     */
    fun setupListView(mvpdList: ArrayList<Mvpd>, listView: ListView) {

        val mvpdDisplayNameList = ArrayList<String>()
        val mvpdMap = mvpdList.map { it.displayName to it }.toMap()
        mvpdList.forEach {
            mvpdDisplayNameList.add(it.displayName)
        }

        mvpdArrayAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mvpdDisplayNameList)
        listView.adapter = mvpdArrayAdapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position)
            AccessEnablerAuthenticationWorkflow.selectMvpd(mvpdMap[item])
            // Both lookups use the same name, and the !! holds because every name shown was built
            // from mvpdList.
            selectedMvpd = mvpdMap[parent.getItemAtPosition(position)]!!

        }

    }

    companion object IntentOptions {
        private val LIST_TOKEN = "MvpdSelectionActivity::mvpdList"


        fun getMvpdListToken(intent: Intent): Serializable  {
            // Throws if the intent carries no list under LIST_TOKEN.
            return intent.getSerializableExtra(LIST_TOKEN)!!
        }

        fun setMvpdListToken(intent: Intent, mvpdList: Serializable) {
            intent.putExtra(LIST_TOKEN, mvpdList)
        }

    }

}
