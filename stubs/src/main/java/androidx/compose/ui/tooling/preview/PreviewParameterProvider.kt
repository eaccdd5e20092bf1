// Stand-in for Compose's tooling-preview PreviewParameterProvider (not served by Maven Central):
// only the member the app's preview parameters implement.
package androidx.compose.ui.tooling.preview

/** Gives the values a preview is shown with, one preview each. */
interface PreviewParameterProvider<T> {
    val values: Sequence<T>
}
