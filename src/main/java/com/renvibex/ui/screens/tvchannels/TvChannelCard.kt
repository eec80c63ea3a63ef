/*
 * Renders one TV channel as a card: a cropped logo in a 3:2 box, with an optional pin toggle and
 * capability badges overlaid at the top-left, and the channel name either overlaid at the bottom
 * or placed in the container's title slot below. Focus drives the visuals. The card's focus
 * callback stores focus in saveable state, and that state both adds a border and switches on a
 * radial vignette drawn over the content. Tap selects and long press pins only when enabled, while
 * the overlaid pin button calls onPin independently of enabled.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renvibex.R
import com.renvibex.dto.TvChannel
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.DisableFocusRipple
import com.renvibex.ui.components.StandardCardContainer
import kotlin.math.max

/**
 * A null pinStatus means no pin button is shown. The index and firstItemFocusRequester only matter
 * for the first card, and textAbove chooses where the name is drawn.
 */
@Composable
fun TvChannelCard(
    index: Int,
    channel: TvChannel,
    onSelected: () -> Unit,
    pinStatus: Boolean?,
    onPin: () -> Unit,
    firstItemFocusRequester: FocusRequester?,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textAbove: Boolean = false
) {
  // The container gets two slots, and textAbove decides whether the name goes inside imageCard or
  // into title.
  StandardCardContainer(
      imageCard = {
        val hasFocus = rememberSaveable { mutableStateOf(false) }
        val cardModifier =
            modifier.onFocusChanged {
              // The hasFocus state is read by both the border choice and the draw lambda, so a
              // focus change redraws the border and the vignette.
              hasFocus.value = it.hasFocus
              // Focus is also forwarded so the caller can react to it outside the card.
              onFocusChanged(it.hasFocus)
            }
        val realCardModifier =
            if (index == 0 && firstItemFocusRequester != null)
                cardModifier.focusRequester(firstItemFocusRequester)
            else cardModifier
        DisableFocusRipple {
          // Only the card at index 0 gets firstItemFocusRequester, so a parent can move focus to
          // the first item. When enabled is false, no clickable modifier is added, so the card has
          // no tap or long-press handling.
          Card(
              shape = MaterialTheme.shapes.medium,
              modifier =
                  if (enabled) realCardModifier.combinedClickable(onClick = onSelected, onLongClick = onPin)
                  else realCardModifier,
              border =
                  if (hasFocus.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onBackground)
                  else null) {
              // The aspect ratio of 1.5 with full width makes a 300 dp wide card 200 dp tall.
              // Clipping with the card's own shape keeps the image corners inside the rounded
              // card.
              Box(
                  modifier =
                      Modifier.aspectRatio(1.5f)
                          .clip(MaterialTheme.shapes.medium)
                          .drawWithContent {
                            // The content is drawn first so the gradient lands on top of the
                            // image.
                            drawContent()
                            // Darken the edges of the focused card with a radial gradient
                            if (hasFocus.value) {
                              // Taking the longer side as the radius means that for 300×200 the
                              // radius is 300. The gradient is transparent out to 90 and reaches
                              // 0.9 alpha only at 300. A corner 180 from the centre sits at a
                              // fraction of 0.6, so it is darkened to roughly 0.39 alpha.
                              val radius = max(size.width, size.height)
                              // The circle's radius exceeds the half-diagonal, so it covers the
                              // whole box, and the clip trims it to the rounded shape.
                              drawCircle(
                                  Brush.radialGradient(
                                      0.3f to Color.Transparent,
                                      1f to Color.Black.copy(alpha = 0.9f),
                                      center = Offset(size.width / 2f, size.height / 2f),
                                      radius = radius),
                                  radius = radius,
                                  center = Offset(size.width / 2, size.height / 2),
                                  alpha = 1f)
                            }
                          }
                          .fillMaxWidth(),
                  contentAlignment = Alignment.TopStart) {
                    // Crop scaling fills the box regardless of the logo's proportions, and the
                    // name doubles as the image's content description.
                    AsyncImage(
                        model = channel.logo,
                        contentDescription = channel.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop)
                    Column(
                        modifier = Modifier.align(Alignment.TopStart),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start) {
                          // With no pin button, a 4 dp spacer still pushes the badges down from
                          // the top edge.
                          if (pinStatus != null) {
                            Box(contentAlignment = Alignment.Center) {
                              // A 32 dp circle in the background colour keeps the pin icon legible
                              // over any logo.
                              Spacer(
                                  Modifier.size(32.dp)
                                      .clip(RoundedCornerShape(50))
                                      .background(MaterialTheme.colorScheme.background))
                              // Both the icon and the spoken description flip with pinStatus.
                              AppIconButton(
                                  onClick = onPin,
                                  icon =
                                      if (pinStatus) R.drawable.ic_favorite_on
                                      else R.drawable.ic_favorite_off,
                                  contentDescription = if (pinStatus) "Открепить" else "Закрепить")
                            }
                          } else {
                            Spacer(modifier = Modifier.height(4.dp))
                          }
                          Column(
                              modifier = Modifier.padding(start = 4.dp),
                              verticalArrangement = Arrangement.spacedBy(4.dp),
                              horizontalAlignment = Alignment.Start) {
                                // This local shadows the modifier parameter and is shared by both
                                // badges. Padding comes before size, so each 16 dp icon sits in a
                                // 24 dp translucent black circle.
                                val modifier =
                                    Modifier.clip(RoundedCornerShape(50))
                                        .background(Color(0x80000000))
                                        .padding(4.dp)
                                        .size(16.dp)
                                // Each badge appears only when its flag is set, and spacedBy puts
                                // 4 dp between the two when both are present.
                                if (channel.hasTvProgram) {
                                  Icon(
                                      painterResource(R.drawable.ic_tv_program),
                                      "Доступна ТВ программа",
                                      modifier)
                                }
                                if (channel.canRewind) {
                                  Icon(
                                      painterResource(R.drawable.ic_can_rewind),
                                      "Доступна перемотка",
                                      modifier)
                                }
                              }
                        }
                    // The overlaid name is limited to one ellipsized line. Its semantics are
                    // cleared because the image's content description already announces the name.
                    if (textAbove) {
                      Text(
                          channel.name,
                          modifier =
                              Modifier.align(Alignment.BottomStart)
                                  .padding(4.dp)
                                  .clearAndSetSemantics {},
                          color = MaterialTheme.colorScheme.onBackground,
                          maxLines = 1,
                          overflow = TextOverflow.Ellipsis,
                          style = MaterialTheme.typography.bodyMedium,
                      )
                    }
                  }
            }
          }
      },
      title = {
        if (!textAbove) {
          // The title variant below the card has no line limit, unlike the overlaid one.
          Text(
              channel.name,
              modifier = Modifier.padding(top = 12.dp).clearAndSetSemantics {},
              color = MaterialTheme.colorScheme.onBackground,
              style = MaterialTheme.typography.bodyMedium,
          )
        }
      })
}
