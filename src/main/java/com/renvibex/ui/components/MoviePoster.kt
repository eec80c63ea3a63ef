/*
 * Draws a movie poster cropped to a 2:3 box with rounded corners, with optional outlined badges
 * laid over it. The first overload reads the fields of a MovieDto and passes them to the second,
 * which does all the layout in one Box. The rating badge sits top-start, the quality badge
 * top-end, and the season/series badge top-end below the quality badge. Image load states go back
 * to the caller through onState.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.renvibex.dto.MovieDto

@Composable
fun MoviePoster(
    movieDto: MovieDto,
    modifier: Modifier = Modifier,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
) {
    MoviePoster(
        modifier = modifier,
        poster = movieDto.poster,
        rating = movieDto.rating,
        collapseQuality = movieDto.collapseQuality,
        season = movieDto.season,
        series = movieDto.series,
        onState = onState,
    )
}

/**
 * The caller's modifier is chained after the fixed aspect ratio and clip.
 */
@Composable
fun MoviePoster(
    modifier: Modifier = Modifier,
    poster: String? = null,
    rating: String? = null,
    collapseQuality: String? = null,
    season: String? = null,
    series: String? = null,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
) = Box(Modifier.aspectRatio(2f / 3f).clip(MaterialTheme.shapes.medium).then(modifier)) {
    // Crop fills the whole 2:3 box, so posters of other proportions are trimmed rather than
    // letterboxed.
    AsyncImage(poster, "", Modifier.fillMaxSize(), onState = onState, contentScale = ContentScale.Crop)
    // The literal text "null" is also skipped. The badge has no align, so it takes the Box's
    // default top-start corner.
    if (rating != null && rating != "null") {
        Card(
            Modifier.padding(12.dp),
            CircleShape,
            CardDefaults.cardColors(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.onSurface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
        ) {
            // A fixed 38dp square keeps the CircleShape card round.
            Box(Modifier.size(38.dp), contentAlignment = Alignment.Center) {
                Text(rating, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
    if (collapseQuality != null) {
        Card(
            Modifier.align(Alignment.TopEnd).padding(12.dp),
            CircleShape,
            CardDefaults.cardColors(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.onSurface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
        ) {
            // The height matches the rating badge, and horizontal padding lets longer labels
            // stretch into a pill.
            Box(Modifier.padding(horizontal = 12.dp).height(38.dp), contentAlignment = Alignment.Center) {
                Text(collapseQuality, style = MaterialTheme.typography.labelMedium)
            }
        }
    }

    // The badge shows only when both values are present.
    if (season != null && series != null) {
        // Sits below the quality badge when that one is shown.
        val seasonInfoPaddingTop = 12.dp + if (collapseQuality != null) 38.dp + 8.dp else 0.dp
        // With a quality badge the top offset is 12 + 38 + 8 = 58dp; without it the offset is
        // 12dp.
        Card(
            Modifier
                .align(Alignment.TopEnd)
                .padding(start = 0.dp, top = seasonInfoPaddingTop, end = 12.dp, bottom = 0.dp),
            CircleShape,
            CardDefaults.cardColors(
                MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.onSurface
            ),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
        ) {
            Box(Modifier.padding(horizontal = 12.dp).height(38.dp), contentAlignment = Alignment.Center) {
                Text("$season / $series", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
