package io.calrerex.messenger.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import io.calrerex.messenger.R
import io.calrerex.messenger.fragments.IntroFragments.FifthIntroFragment
import io.calrerex.messenger.fragments.IntroFragments.FirstIntroFragment
import io.calrerex.messenger.fragments.IntroFragments.FourthIntroFragment
import io.calrerex.messenger.fragments.IntroFragments.SecondIntroFragment
import io.calrerex.messenger.fragments.IntroFragments.ThirdIntroFragment
import io.calrerex.messenger.models.SharedPreferencesHandler

/**
 * The intro pages shown after the splash, then the phone registration. Once the intro has been
 * seen (to the end or skipped) later starts go straight on to RegisterPhoneActivity. The pages
 * show in the app's language, as the sign-up screens do.
 */
class WelcomeActivity : LanguageActivity() {

    private val memory = SharedPreferencesHandler(null)

    private val pages: List<() -> Fragment> = listOf(
        { FirstIntroFragment() },
        { SecondIntroFragment() },
        { ThirdIntroFragment() },
        { FourthIntroFragment() },
        { FifthIntroFragment() }
    )

    private fun goNext() {
        memory.setIntroduction(true)
        startActivity(Intent(this, RegisterPhoneActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (memory.getIntroduction()) {
            goNext()
            return
        }
        setContentView(R.layout.activity_welcome)

        val pager = findViewById<ViewPager>(R.id.welcome_viewpager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size

            override fun getItem(position: Int): Fragment = pages[position]()
        }

        findViewById<Button>(R.id.welcome_skip).setOnClickListener {
            goNext()
        }
        // The last page's next goes on to the phone registration.
        findViewById<Button>(R.id.welcome_next).setOnClickListener {
            if (pager.currentItem < pages.size - 1) {
                pager.currentItem = pager.currentItem + 1
            } else {
                goNext()
            }
        }
    }
}
