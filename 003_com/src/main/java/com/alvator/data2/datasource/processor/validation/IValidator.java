package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataRecord;

/**
 * One check that the validation processor runs on every record.
 */
public interface IValidator
{
  void validate(Validator v, DataRecord rec);
}
