/*
 * Three nested composable lambdas, built from the inside out. lambda_3 wraps lambda_2 in
 * MoviqDBTheme. lambda_2 fills the screen with a rectangular Surface whose content is lambda_1.
 * lambda_1 runs AppNavigation over a single MainRepository.
 */
package com.renvibex

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.foundation.layout.fillMaxSize
import com.renvibex.repository.MainRepository
import com.renvibex.ui.AppNavigation
import com.renvibex.ui.theme.MoviqDBTheme

internal object ComposableSingletons {
  /**
   * remember keeps one MainRepository across recompositions, so navigation does not get a fresh
   * repository on every redraw.
   */
  val lambda_1: @Composable () -> Unit = {
    val repository = remember { MainRepository() }
    AppNavigation(repository = repository)
  }

  val lambda_2: @Composable () -> Unit = {
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = RectangleShape,
        content = lambda_1
    )
  }

  val lambda_3: @Composable () -> Unit = {
    MoviqDBTheme {
      lambda_2()
    }
  }
}
