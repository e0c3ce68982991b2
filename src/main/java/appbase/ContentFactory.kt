package appbase

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pelbetia.callassistant.R

/** The launcher's content for a start route; the screens themselves live in the absent Flutter UI. */
object ContentFactory {
    @Composable
    fun create(startRoute: String?) {
        // safeDrawingPadding keeps the text clear of system bars and display cutouts.
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            Text(stringResource(R.string.app_name))
            // With no route, "/" is shown.
            Text(startRoute ?: "/")
        }
    }
}
