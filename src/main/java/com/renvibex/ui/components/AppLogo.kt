/*
 * Returns the premium logo only for a non-null premium user, otherwise the plain logo.
 */
package com.renvibex.ui.components

import androidx.annotation.DrawableRes
import com.renvibex.R
import com.renvibex.dto.UserDto

@DrawableRes
fun appLogo(user: UserDto?): Int {
    return if (user?.isPremium == true) R.drawable.logo_premium else R.drawable.logo
}
