/*
 * Shows one skin's full picture as a bare ImageView over a solid background. Glide fills the view
 * from the asset folder chaotic, using the file name in dataItem.
 */
package best.anime.skins.userinterface

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import best.anime.skins.filestorage.SkinDescription
import com.bumptech.glide.Glide

class SkinFragmentDetails(val dataItem: SkinDescription) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ImageView(context).apply {
            // Being clickable, the view takes the taps itself, so they do not fall through to the
            // grid beneath it.
            isClickable = true
            setBackgroundColor(0xFFFFF3E0.toInt())
            Glide.with(this).load("file:///android_asset/chaotic/${dataItem.skinDescChaotic}").into(this)
        }
}
