// Stand-in for androidx.compose.ui:ui-tooling-preview, which the registry does not serve: the
// @Preview annotation that marks composables for the IDE's preview pane. Nothing reads it at run time.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS, AnnotationTarget.FUNCTION)
@Repeatable
annotation class Preview(
    val name: String = "",
    val showBackground: Boolean = false
)
