/*
 * Creates products by passing the licence name, product name and major version straight to a new
 * Product.
 */
package com.alvator.arch 

import com.alvator.arch.licence._

class ArchFactory extends IArchFactory {
  def newProduct(
    licenceName: String, productName: String, majorVersion: Int
  ): IProduct = new Product(licenceName, productName, majorVersion)
}
