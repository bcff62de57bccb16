// Stand-in for the Facebook SDK's LoginResult: a finished login (its token is then the current one).
package com.facebook.login;

public class LoginResult {
    LoginResult() {}
}
