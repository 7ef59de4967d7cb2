Il est grand.|describing_1
Elle a les cheveux longs.|describing_2
Mon frère est petit.|describing_3
