package compose.views

// The kitchen sink's pager rows name their object and click actions under several names.
internal typealias KitchenSink38 = KitchenSink37
/**
 * The pager's decrement and increment actions; row 38 reuses row 37's object.
 */
internal typealias KitchenSink37Action1 = KitchenSinkLambda37Decrement
internal typealias KitchenSink37Action2 = KitchenSinkLambda37Increment
internal typealias KitchenSinkWizardChange = KitchenSink38SelectLambda
internal typealias KitchenSinkLinkClick = KitchenSink38DecrementLambda
internal typealias KitchenSinkLinkOpen = KitchenSink38IncrementLambda
