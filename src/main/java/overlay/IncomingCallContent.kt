package overlay

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The lock-screen call screen: who is calling and an end-call button. */
@Composable
fun IncomingCallContent(activity: Activity, sceneName: String?) {
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        Text(sceneName ?: "来电")
        Button(onClick = {
            CallActionBridge.endCall()
            activity.finish()
        }) { Text("挂断") }
    }
}
