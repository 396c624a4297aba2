package com.evrarel.tinyhabit.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * The text view the layouts use for headings, counts and dialog buttons. Callers use only
 * TextView members; no font of its own is bundled, so it draws with the theme's font.
 */
class NeoSansCompatTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
