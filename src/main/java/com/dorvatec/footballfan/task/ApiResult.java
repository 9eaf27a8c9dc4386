/*
 * Holds the outcome of a background call as either a value or an exception. The two static
 * factories are the only way to build one. Callback gives listeners a separate method for each
 * outcome.
 */
package com.dorvatec.footballfan.task;

import org.json.JSONObject;

public class ApiResult<T> extends JSONObject
{

    private T value;
    private Exception error;


    private ApiResult(T pValue)
    {
        super();
        value = pValue;
    }

    private ApiResult(Exception pError)
    {
        super();
        error = pError;
    }

    public static <T> ApiResult<T> failure(Exception pError)
    {
        return new ApiResult<T>(pError);
    }

    public static <T> ApiResult<T> success(T pValue)
    {
        return new ApiResult<T>(pValue);
    }

    /**
     * Only error is checked, so failure(null) also counts as success, with a null value.
     */
    public boolean isSuccess()
    {
        return error == null;
    }

    public T getValue()
    {
        return value;
    }

    public Exception getError()
    {
        return error;
    }
    
    public interface Callback<T>
    {
        public void onSuccess(T pResult);

        public void onFailure(Exception pError);
        
    }

}
