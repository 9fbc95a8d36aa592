package compose.views

internal object ComposableSingletonsKitchenSinkKt28NullCheck :
	(String) -> Unit {

	// The chosen value is ignored.
	override operator fun invoke(value: String) {
	}

}
