package compose.views

// The tab row's switch action, under the name the row uses.
internal typealias KitchenSinkLambda36Select = KitchenSinkLambda36_1_1
