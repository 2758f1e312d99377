/*
 * Adapts an RxJava Observer of Response wrappers into three callbacks. Each response is split by
 * isSuccess into onSuccess with its data, or into onFailure with an IErrorException built from its
 * message. Stream errors also become onFailure, and onFinish runs after either path, so it fires
 * once per delivered response or error.
 */
package com.ixrador.jxiaoxi.http;

import com.ixrador.jxiaoxi.bean.Response;
import com.ixrador.jxiaoxi.http.exception.IErrorException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class HttpCallback<R> implements Observer<Response<R>> {

    /**
     * 不接收数据
     */
    public static <T> HttpCallback<T> createVoid() {
        // An anonymous subclass with empty callbacks, for callers that subscribe but ignore the
        // outcome.
        return new HttpCallback<T>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(T data, String msg) {

            }

            @Override
            public void onFailure(Throwable e, String msg) {

            }
        };
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Response<R> response) {
        if (response.isSuccess()) {
            onSuccess(response.getData(), response.getMsg());
        } else {
            onFailure(new IErrorException(response.getMsg()), response.getMsg());
        }
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        // IErrorException supplies its own readable message through getMsg; any other throwable is
        // printed and reported with the fixed text "error".
        if (t instanceof IErrorException) {
            onFailure(t, ((IErrorException) t).getMsg());
        } else {
            t.printStackTrace();
            onFailure(t, "error");
        }
        onFinish();
    }

    @Override
    public void onComplete() {

    }

    /**
     * 数据结束事件
     */
    public abstract void onFinish();

    /**
     * 数据成功返回
     *
     * @param data data
     */
    public abstract void onSuccess(R data, String msg);


    /**
     * 返回失败代码
     *
     * @param e     exception
     * @param error 错误信息
     */
    public abstract void onFailure(Throwable e, String error);
}
