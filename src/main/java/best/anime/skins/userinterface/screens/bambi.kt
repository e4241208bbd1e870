/*
 * Shows a subscription gate screen driven by two app-wide LiveData values. A true purchase flag
 * swaps to a progress layout, where a 0-to-100 animator fills a bar over 2203 ms and then opens
 * olen. A false flag shows a looping video, a price text and a tappable image that starts the
 * billing flow with the shared skuDetails. The animator starts in onResume and pauses in onPause,
 * whichever layout is showing.
 */
package best.anime.skins.userinterface.screens

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import best.anime.skins.R
import best.anime.skins.di.YaApp
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide

/**
 * The activity is its own update listener, so every animator tick calls onAnimationUpdate.
 */
class bambi : AppCompatActivity(), ValueAnimator.AnimatorUpdateListener {

    /**
     * ofInt makes animatedValue an Int, which is what onAnimationUpdate casts it to.
     */
    val valueAnim = ValueAnimator.ofInt(0, 100).apply {
        duration = 2203
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_check_screen)
        // Each emitted SkuDetails rebuilds the whole text, with the price placed between the four
        // string resources three times.
        YaApp.skuDetailsData.observe(this, Observer { skuD ->
            findViewById<TextView>(R.id.urlText).text =
                "${getString(R.string.plos1)} ${skuD.price} ${getString(R.string.plos2)} ${skuD.price} ${getString(
                    R.string.plos3
                )} ${skuD.price} ${getString(R.string.plos4)}"
            // The text is read back from the view so that the span offsets match exactly what is
            // displayed.
            val urlTe = findViewById<TextView>(R.id.urlText).text.toString()
            // The enlarged span runs from the start of plos1 to the end of the literal phrase.
            val formatted = SpannableString(urlTe)
            // 24 is the length of "per weekly subscription."
            formatted.setSpan(
                RelativeSizeSpan(1.2f),
                urlTe.indexOf(getString(R.string.plos1)),
                urlTe.indexOf("per weekly subscription.") + 24,
                Spannable.SPAN_COMPOSING
            )
            val url =
                "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"
            // The link span is added only when the built text contains this address; otherwise the
            // text stays plain and no movement method is set.
            if (urlTe.contains(url)) {
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
                formatted.setSpan(
                    clickableSpan,
                    urlTe.indexOf(url),
                    urlTe.indexOf(url) + url.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Without LinkMovementMethod, taps on the ClickableSpan never reach onClick.
                findViewById<TextView>(R.id.urlText).movementMethod = LinkMovementMethod()
            }
            findViewById<TextView>(R.id.urlText).text = formatted
        })
        // A true value replaces the layout through init, and a false value sets up the purchase
        // prompt.
        YaApp.mutableLiveData.observe(this, Observer { bli ->
            if (bli) {
                init()
                findViewById<VideoView>(R.id.uik).pause()
            } else {
                findViewById<ConstraintLayout>(R.id.constLoad).visibility = View.VISIBLE
                Glide.with(this).load(R.drawable.gif_draw_able).into(findViewById<ImageView>(R.id.imageGif))
                findViewById<ImageView>(R.id.imageGif).setOnClickListener {
                    // skuDetails is read at tap time, so it may be filled in after this listener
                    // is attached; until then a tap only shows a toast.
                    if (skuDetails == null) {
                        Toast.makeText(applicationContext, getString(R.string.glkjhg), Toast.LENGTH_SHORT).show()
                    } else {
                        YaApp.billingClient.launchBillingFlow(
                            this,
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
                        )
                    }
                }
                findViewById<VideoView>(R.id.uik).setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.open_screen}"))
                // Looping is set in the prepared callback because the MediaPlayer is only
                // available there.
                findViewById<VideoView>(R.id.uik).setOnPreparedListener { mediaPlayer ->
                    mediaPlayer.isLooping = true
                    findViewById<VideoView>(R.id.uik).start()
                }
            }
        })
    }

    fun init() {
        setContentView(R.layout.init_activity_screen)
        // The listeners go on the shared animator, so progress updates and navigation only happen
        // once init has run.
        valueAnim.addUpdateListener(this@bambi)
        valueAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            // Reaching 100 opens olen and finishes this activity, so back does not return here.
            override fun onAnimationEnd(animation: Animator?) {
                startActivity(Intent(this@bambi, olen::class.java))
                finish()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        })
    }

    companion object {
        /**
         * Companion storage is shared by all instances and is filled outside this class.
         */
        var skuDetails: SkuDetails? = null
    }

    override fun onResume() {
        super.onResume()
        // start() restarts from 0 rather than resuming, so coming back to the screen refills the
        // bar from the beginning.
        valueAnim.start()
    }

    override fun onPause() {
        super.onPause()
        valueAnim.pause()
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The 0..100 animated value is written directly as the bar's progress.
        findViewById<ProgressBar>(R.id.animSplashView).progress = animation?.animatedValue as Int
    }

    /**
     * The view with id teet opens the first document, and any other view opens the second.
     */
    fun onPCCLick(view: View) {
        if (view.id == R.id.teet) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://docs.example/document/first/edit")
                )
            )
        } else {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://docs.example/document/second/edit")
                )
            )
        }
    }
}
