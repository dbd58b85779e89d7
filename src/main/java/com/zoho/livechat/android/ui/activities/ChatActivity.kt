/*
 * Hosts the chat fragment and routes activity-level events to it. A file picker result goes to the
 * first fragment, a back press goes first to the last fragment, and the toolbar's up arrow acts as
 * back.
 */
package com.zoho.livechat.android.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import chat.ui.ChatFragment
import com.zoho.livechat.android.R
import launcher.LaunchResult
import ll.BaseFragment

/**
 * The chat screen: a toolbar (the support action bar) over a ChatFragment made from the intent's extras
 * ("chid", the chat id, or "conversation_id"). Screens the fragment opens (the image viewer) go on top of it.
 */
class ChatActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it earlier throws, as it is lateinit.
     */
    lateinit var toolbar: Toolbar
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_activity)
        toolbar = findViewById(R.id.chat_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.chat_fragment_container, ChatFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    fun setToolbarVisibility(visibility: Int) {
        toolbar.visibility = visibility
    }

    /** The file picker (request code 0) answers here: the chat fragment takes the file. */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first fragment is offered the file; when it is not a ChatFragment the result is
        // dropped.
        if (requestCode == 0) {
            (supportFragmentManager.fragments.firstOrNull() as? ChatFragment)?.onFileSelected(LaunchResult(resultCode, data))
        }
    }

    /** The screen on top handles the back press first (it closes an edit, or the image viewer). */
    override fun onBackPressed() {
        // Falls back to the default only when the last fragment is not a BaseFragment or its
        // handler returns false.
        if ((supportFragmentManager.fragments.lastOrNull() as? BaseFragment)?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
